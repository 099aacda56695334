/*
 * Builds a VideoView in code, attaches playback controls and starts the media_url stream at once.
 */
package com.calvetro.mpp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays media_url, for the video action that ContentUtils.playVideo sends.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setMediaController(new MediaController(this));
		// Uri.parse throws on null, so the caller must send media_url.
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("media_url")));
		video.start();
	}
}
