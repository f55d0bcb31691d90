/*
 * Shows one full-screen VideoView for the URI in the launching intent and starts it at once. The
 * activity finishes itself in three cases: the movie completes, playback reports an error, or Back
 * is pressed, where playback is stopped first.
 */
package com.Nornetia.Android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Plays the movie URI that PlayMovie puts in the intent full screen, and finishes when it
 * completes, fails or Back is pressed. ClawActivity then gets the VIDEO_VIEW result.
 */
public class ClawVideoView extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; requesting it later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		RelativeLayout layout = new RelativeLayout(this);
		mVideoView = new VideoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mVideoView, params);
		setContentView(layout);

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setVideoURI(getIntent().getData());
		mVideoView.start();
	}

	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		// Returning true marks the error as handled, so VideoView shows no error dialog and the
		// completion listener is not called as well.
		return true;
	}

	@Override
	public void onBackPressed() {
		mVideoView.stopPlayback();
		finish();
	}
}
