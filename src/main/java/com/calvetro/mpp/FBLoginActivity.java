package com.calvetro.mpp;

/**
 * Facebook sign-in; Facebook is not reached (see LoginActivity).
 */
public class FBLoginActivity extends LoginActivity {
}
