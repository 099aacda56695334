// Stand-in for the Rhythm SDK: only the members this app calls. Not the real SDK.
package com.rhythmnewmedia.sdk;

public enum NoAdReason { NO_FILL }
