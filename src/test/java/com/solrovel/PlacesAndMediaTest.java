/*
 * Checks two screens opened with extras from their own getBundle helpers: the video player's URL
 * and its stop on BACK, and the map's location text for each given place.
 */
package com.solrovel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import io.vov.vitamio.widget.VideoView;

public class PlacesAndMediaTest extends ServerTest {

	@Test
	public void videoPlaysGivenUrlAndBackStops() {
		String url = server.baseUrl() + "NewAPI/files/video/park.mp4";
		VideoPlayerActivity a = open(VideoPlayerActivity.class, new Intent().putExtras(VideoPlayerActivity.getBundle(url)));
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.surface_view));
		assertEquals(url, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The shadow never prepares the video by itself, so the test calls the listener by hand
		// before pressing BACK.
		video.getOnPreparedListener().onPrepared(null);
		// true means the activity handled BACK itself: it stops the video and finishes.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertTrue(a.isFinishing());
	}

	@Test
	public void mapShowsThePlace() {
		for (String[] place : new String[][] { { "120.15", "30.27" }, { "116.4", "39.9" } }) {
			ClientMapDh a = open(ClientMapDh.class, new Intent().putExtras(ClientMapDh.getBundle(place[0], place[1])));
			// The expected text is map_location formatted with the two values in the order they
			// were passed.
			assertEquals(a.getString(R.string.map_location, place[0], place[1]), text(a, R.id.tv_map_location));
		}
	}
}
