// Stand-in for the AdMarvel SDK: only the members this app calls. Not the real SDK.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelVideoActivity extends Activity {
}
