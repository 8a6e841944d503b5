/*
 * Stand-in for the Vitamio player handed to OnPreparedListener; playback is done by Android's
 * own player behind widget.VideoView.
 */
package io.vov.vitamio;

public class MediaPlayer {
	/** Android's player keeps normal speed (1.0), the only speed the app asks for. */
	public void setPlaybackSpeed(float speed) {
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mediaPlayer);
	}
}
