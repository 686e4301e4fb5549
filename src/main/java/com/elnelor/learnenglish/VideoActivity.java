/*
 * Plays a video full-screen in landscape with playback controls, then resizes the view once the
 * video's size is known. The intent supplies a scale mode and a file path. The view first covers
 * the whole display, and fitVideoToScreen later sets its final frame from the stored screen and
 * video sizes.
 */
package com.elnelor.learnenglish;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.MediaController;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.StrCls;
import com.elnelor.learnenglish.databinding.ActivityVideoBinding;

public class VideoActivity extends fsActivity {
	ActivityVideoBinding binding;

	int videoWidth, videoHeight, screenWidth, screenHeight;
	int scaleMode;// 0保持宽高比, 1填满屏幕
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_video);

		scaleMode = StrCls.parseIntOrZero(readIntentParams());
		// The path is read from secondParam only after readIntentParams has run.
		String videoPath = secondParam;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	setBackgroundBlack(0xFF000000);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();

		binding.videoView.setVideoPath(videoPath);
		binding.videoView.start();

		MediaController mc = new MediaController(this);
		binding.videoView.setMediaController(mc);
		mc.setMediaPlayer(binding.videoView);

		setViewFrame(binding.videoView, 0, 0, disp.getWidth(), disp.getHeight(), binding.backLayout);
		// The video's size is only known once it has been prepared, so the fit happens here rather
		// than in onCreate.
		binding.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {

				videoWidth = mediaPlayer.getVideoWidth();
				videoHeight = mediaPlayer.getVideoHeight();
				fitVideoToScreen();
			}
		});
		binding.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// Returning false leaves the error unhandled, so VideoView's default error
				// handling runs.
				return false;
			}
		});
	}
	/**
	 * Mode 1 uses the screen's own aspect ratio, which gives a frame as wide as the screen.
	 * Otherwise the video keeps its ratio and is centred. On a 1280x720 screen, a 640x480 video is
	 * relatively narrower and gets width 960 at x 160. A 1920x800 video is relatively wider and
	 * gets height 533 at y 93.
	 */
	void fitVideoToScreen() {
  		float scaleV = (float)videoWidth / (float)videoHeight;
  		float scaleS = (float)screenWidth / (float)screenHeight;
		if (scaleMode == 1) {
  			int videoDyWidth = (int)(screenHeight * scaleS);
			setViewFrame(binding.videoView, (screenWidth-videoDyWidth)/2, 0, videoDyWidth, screenHeight, binding.backLayout);
  		} else if (scaleV > scaleS) {
  			int videoDyHeight = (int)(screenWidth / scaleV);
			setViewFrame(binding.videoView, 0, (screenHeight-videoDyHeight)/2, screenWidth, videoDyHeight, binding.backLayout);
  		} else {
  			int videoDyWidth = (int)(screenHeight * scaleV);
			setViewFrame(binding.videoView, (screenWidth-videoDyWidth)/2, 0, videoDyWidth, screenHeight, binding.backLayout);
  		}

	}
	@Override
	protected void onPause() {
		// Pauses playback before the superclass handles the pause.
		binding.videoView.pause(); // 暂停
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
