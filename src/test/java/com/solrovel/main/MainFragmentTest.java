/*
 * Drives the news tab of the main screen through its column pager, which titles renders as one
 * string. One test opens NewsChannelActivity from the filter icon, moves columns there and checks
 * that the pager rebuilds once the result reaches the main activity. The other leaves a department
 * screen while its guide picture is showing.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.account.PersonalActivity;
import com.solrovel.adapter.CommonNavigationAdapter;
import com.solrovel.ui.NewsChannelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class MainFragmentTest extends ServerTest {

	/**
	 * Joins every page title with a space, marks survey pages with "(调查)" and trims the trailing
	 * space. Four columns with a survey last give "要闻 本地 民生 民意调查(调查)".
	 */
	private static String titles(ViewPager pager) {
		CommonNavigationAdapter adapter = (CommonNavigationAdapter) pager.getAdapter();
		String s = "";
		for (int i = 0; i < adapter.getCount(); i++) s += adapter.getPageTitle(i) + (adapter.getItem(i) instanceof SurveyFragment ? "(调查)" : "") + " ";
		return s.trim();
	}

	@Test
	public void columnsFollowTheChannelEditor() throws Exception {
		startAtWelcome();
		MainActivity a = main(0);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_main_frame);
		assertEquals("要闻 本地 民生 民意调查(调查)", titles(pager));
		assertTrue(((CommonNavigationAdapter) pager.getAdapter()).getItem(0) instanceof NewsFragment);

		assertEquals(PersonalActivity.class.getName(), opens(a, R.id.iv_actionbar_news_personal));

		a.findViewById(R.id.iv_actionbar_news_filter).performClick();
		Intent channel = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(NewsChannelActivity.class.getName(), channel.getComponent().getClassName());

		// 栏目管理：把“民生”移出我的栏目，把“文化”加进来，返回时保存
		NewsChannelActivity c = open(NewsChannelActivity.class, channel);
		GridView mine = (GridView) c.findViewById(R.id.userGridView);
		GridView others = (GridView) c.findViewById(R.id.otherGridView);
		assertEquals(4, mine.getCount());
		assertEquals(1, others.getCount());
		// 动画开始前再点一次不算数
		mine.performItemClick(mine.getChildAt(2), 2, 0);
		mine.performItemClick(mine.getChildAt(2), 2, 0);
		// Idling one second lets the move finish; the counts then show a single move, mine going
		// from 4 to 3 and others from 1 to 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, mine.getCount());
		assertEquals(2, others.getCount());
		others.performItemClick(others.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		c.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertTrue(c.isFinishing());

		// The pager changes only after the result is fed back to the main activity. The new order
		// drops 民生 and appends 文化 after the survey column.
		shadowOf(a).receiveResult(channel, Activity.RESULT_OK, null);
		assertEquals("要闻 本地 民意调查(调查) 文化", titles(pager));
	}

	@Test
	public void leavingAUnitDuringItsGuidePicture() throws Exception {
		cacheUnits();
		ActivityController<GovernmentActivity> c = Robolectric.buildActivity(GovernmentActivity.class, new Intent()
				.putExtras(GovernmentActivity.getBundle("政务公开", "30000000-0000-0000-0000-000000000001", "files/images/units/unit-teal.png"))).setup();
		// 引导图显示的 3 秒内退出，之后不再建栏目
		c.get().onBackPressed();
		// The negative button of the exit dialog is the one that finishes the screen here, as the
		// isFinishing check after idling shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// Advancing three seconds after destroy lets the delayed step of the guide picture fire on
		// the destroyed activity; the test passes only if it does not throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
