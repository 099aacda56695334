/*
 * Reads the user and password fields on OK, stores them under the share action passed in the
 * intent, and returns RESULT_OK. FBLoginActivity and OAuthActivity reuse this screen unchanged.
 */
package com.calvetro.mpp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvetro.mpp.data.AppSettings;
import com.calvetro.mpp.data.ShareItem;
import com.halifaxmediagroup.NewsHerald.R;

/**
 * Sign-in for a share service (the "action" extra). The services are not reached: what the user
 * types is stored as that service's credentials, and the screen closes with RESULT_OK.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String user = ((EditText) findViewById(R.id.user)).getText().toString();
				String password = ((EditText) findViewById(R.id.password)).getText().toString();
				// A missing action extra gives -1, which matches no case, so nothing is stored,
				// yet RESULT_OK is still returned.
				store(getIntent().getIntExtra("action", -1), user, password);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Plain sign-in actions keep only the user field and drop the password. OAuth actions take the
	 * user field as the token and the password field as the secret. The bookmarking action keeps
	 * both. Constants listed together share one branch.
	 */
	private static void store(int action, String user, String password) {
		AppSettings settings = AppSettings.getInstance();
		switch (action) {
		case ShareItem.TwitterAction: case ShareItem.TwitterWebAction:
			settings.setTwitterUser(user);
			break;
		case ShareItem.TwitterOAuthAction:
			settings.setTwitterOAuthToken(user);
			settings.setTwitterOAuthSecret(password);
			break;
		case ShareItem.FaceBookAction: case ShareItem.FaceBookWebAction:
			settings.setFBSession(user);
			break;
		case ShareItem.FaceBookOAuthAction:
			settings.setFBOAuthToken(user);
			settings.setFBOAuthSecret(password);
			break;
		case ShareItem.DeliciousAction:
			settings.setDUser(user);
			settings.setDPassword(password);
			break;
		}
	}
}
