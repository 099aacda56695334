package com.calvetro.mpp.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.halifaxmediagroup.NewsHerald.R;

/**
 * Share screen. The service is not reached: the shared text is shown, and Send posts nothing and
 * closes.
 */
public class Twitter {
	public Twitter(final Activity activity) {
		((EditText) activity.findViewById(R.id.share_text)).setText(activity.getIntent().getStringExtra(Intent.EXTRA_TEXT));
		activity.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
