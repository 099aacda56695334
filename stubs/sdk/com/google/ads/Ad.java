// Stand-in for the Google ads SDK: only the members this app calls. Not the real SDK.
package com.google.ads;

public interface Ad {
}
