package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solrovel.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends NewsFlowTest {

	@Test
	public void tabsOpenOnTheNamedTab() throws Exception {
		welcome();
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtras(MainActivity.getBundle(1))).setup().get();
		FragmentTabHost host = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
		TabWidget tabs = host.getTabWidget();
		String[] titles = a.getResources().getStringArray(R.array.main_tab_content);
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_main_tab_content)).getText().toString());
		}
		assertEquals(1, host.getCurrentTab());
		assertEquals(GovernmentChannelFragment2.class, a.getSupportFragmentManager().findFragmentById(R.id.fl_main_container).getClass());

		// 投诉（5）打开投诉页，主界面停在新闻
		MainActivity b = Robolectric.buildActivity(MainActivity.class, new Intent().putExtras(MainActivity.getBundle(5))).setup().get();
		assertEquals(RebellionActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, ((FragmentTabHost) b.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(MainFragment.class, b.getSupportFragmentManager().findFragmentById(R.id.fl_main_container).getClass());
	}
}
