/*
 * A share target gives its label, action code and icon in three forms. It also tells whether links
 * are shortened and whether credentials are stored. Finally it builds the intent to start and runs
 * the step that asks for credentials.
 */
package com.calvetro.mpp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A way of sharing a story; ShareItem is its implementation.
 */
public interface ISupportShare {
	public String getLabel();

	public int getAction();

	public int getIconResourceId();

	public Bitmap getIconBitmap();

	public Drawable getIconDrawable();

	public boolean shortenUrl();

	public boolean credentialsSet();

	public Intent getIntent(Context ctx);

	public void configureCredentials(Activity ctx);

	public String getWebAction();
}
