/*
 * Plays a single video with the Vitamio player from a URL passed in the launching intent.
 * getBundle() builds the extras that carry that URL. Pressing back stops playback and closes the
 * screen.
 */
package com.solrovel;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solrovel.base.BaseActivity;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayerActivity extends BaseActivity {

	private static final String EXTRA_VEDIO_URL = "VideoUrl";

	/**
	 * 生成携带视频地址的参数包
	 */
	public static Bundle getBundle(String vedioUrl) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_VEDIO_URL, vedioUrl);
		return bundle;
	}

	private VideoView mVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops setup if the library check fails, which leaves no content view and mVideoView
		// null.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.videoplayerlayout);
		mVideoView = (VideoView) findViewById(R.id.surface_view);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});

		mVideoView.setMediaController(new MediaController(this));
		Uri mUri = Uri.parse(getIntent().getStringExtra(EXTRA_VEDIO_URL));

		mVideoView.setVideoURI(mUri);
		mVideoView.requestFocus();
		mVideoView.start();
	}

	/**
	 * 处理返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			// mVideoView is still null when the library check ended onCreate() early.
			if (null != mVideoView) {
				mVideoView.destroyDrawingCache();
				mVideoView.stopPlayback();
			}
			finish();
			b = true;
			break;
		default:
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
