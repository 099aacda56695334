package com.calvetro.mpp.controller.activity;

import android.app.Activity;

/**
 * Share screen; the service is not reached (see Twitter).
 */
public class Facebook extends Twitter {
	public Facebook(Activity activity) {
		super(activity);
	}
}
