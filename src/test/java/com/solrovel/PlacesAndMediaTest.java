package com.solrovel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrovel.entity.NewsEntity;
import com.solrovel.main.NewsFragment;
import com.solrovel.main.SpecialListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import io.vov.vitamio.widget.VideoView;

public class PlacesAndMediaTest extends ServerTest {

	@Test
	public void specialTopicListsItsNews() throws Exception {
		Intent intent = new Intent(app, SpecialListActivity.class).putExtras(SpecialListActivity.getBundle("2",
				"20000000-0000-0000-0000-000000000104", server.baseUrl() + "NewAPI/files/images/news/pic-green.png", "专题：城市更新进行时"));
		SpecialListActivity a = Robolectric.buildActivity(SpecialListActivity.class, intent).setup().get();
		assertEquals("专题", ((TextView) a.findViewById(R.id.tv_actionbar_title)).getText().toString());
		NewsFragment f = (NewsFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.prlv_main_fragment)).getRefreshableView();
		idleUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
		assertEquals("老城区街巷整治启动", ((NewsEntity) list.getAdapter().getItem(list.getHeaderViewsCount())).NewsTitle);
		assertEquals("历史建筑修缮有序推进", ((NewsEntity) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).NewsTitle);
	}

	@Test
	public void videoPlaysGivenUrlAndBackStops() {
		String url = server.baseUrl() + "NewAPI/files/video/park.mp4";
		VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(app, VideoPlayerActivity.class).putExtras(VideoPlayerActivity.getBundle(url))).setup().get();
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.surface_view));
		assertEquals(url, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnPreparedListener().onPrepared(null);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertTrue(a.isFinishing());
	}

	@Test
	public void mapShowsThePlace() {
		for (String[] place : new String[][] { { "120.15", "30.27" }, { "116.4", "39.9" } }) {
			ClientMapDh a = Robolectric.buildActivity(ClientMapDh.class,
					new Intent(app, ClientMapDh.class).putExtras(ClientMapDh.getBundle(place[0], place[1]))).setup().get();
			assertEquals(a.getString(R.string.map_location, place[0], place[1]), ((TextView) a.findViewById(R.id.tv_map_location)).getText().toString());
		}
	}
}
