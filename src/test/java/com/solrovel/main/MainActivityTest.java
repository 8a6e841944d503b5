/*
 * Checks that the main screen opened through main(1) starts on its second tab. The tab host must
 * have four tabs labelled in order from the main_tab_content array, and its container must hold a
 * GovernmentChannelFragment2.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentTabHost;
import android.widget.TabWidget;

import com.solrovel.R;
import com.solrovel.ServerTest;

import org.junit.Test;

public class MainActivityTest extends ServerTest {

	@Test
	public void tabsOpenOnTheNamedTab() throws Exception {
		startAtWelcome();
		MainActivity a = main(1);
		FragmentTabHost host = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
		TabWidget tabs = host.getTabWidget();
		String[] titles = a.getResources().getStringArray(R.array.main_tab_content);
		assertEquals(4, tabs.getTabCount());
		// Each label is read from the tab view's tv_main_tab_content, so titles[i] must match tab
		// i by position.
		for (int i = 0; i < 4; i++) assertEquals(titles[i], text(tabs.getChildTabViewAt(i), R.id.tv_main_tab_content));
		assertEquals(1, host.getCurrentTab());
		assertEquals(GovernmentChannelFragment2.class, a.getSupportFragmentManager().findFragmentById(R.id.fl_main_container).getClass());
	}
}
