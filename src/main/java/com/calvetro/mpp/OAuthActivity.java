package com.calvetro.mpp;

/**
 * OAuth sign-in: the token and secret typed are stored; the service is not reached (see
 * LoginActivity).
 */
public class OAuthActivity extends LoginActivity {
}
