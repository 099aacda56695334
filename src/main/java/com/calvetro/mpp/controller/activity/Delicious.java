package com.calvetro.mpp.controller.activity;

import android.app.Activity;

/**
 * Share screen; the service is not reached (see Twitter).
 */
public class Delicious extends Twitter {
	public Delicious(Activity activity) {
		super(activity);
	}
}
