package com.calvetro.mpp;

import android.app.Activity;
import android.os.Bundle;

import com.calvetro.mpp.debug.Diagnostics;

/**
 * A screen run by a controller: LAYOUT_ID is its layout (-1 for none) and ACTIVITYCONTROLLER the
 * name of the controller class, built with this activity. A controller that does not load is logged
 * and the screen closes.
 */
public class GenericActivity extends Activity {

	private static final String TAG = "GenericActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getIntent().getIntExtra("LAYOUT_ID", -1);
		if (layoutId != -1) {
			setContentView(layoutId);
		}
		String controller = getIntent().getStringExtra("ACTIVITYCONTROLLER");
		try {
			Class.forName(controller).getConstructor(Activity.class).newInstance(this);
		} catch (Exception e) {
			Diagnostics.e(TAG, "controller " + controller + " did not load: " + e);
			finish();
		}
	}
}
