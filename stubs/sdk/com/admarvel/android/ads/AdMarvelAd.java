// Stand-in for the AdMarvel SDK: only the members this app calls. Not the real SDK.
package com.admarvel.android.ads;

public class AdMarvelAd {
}
