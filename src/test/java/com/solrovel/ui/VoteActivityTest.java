/*
 * Runs VoteActivity against the server that ServerTest provides, using three vote ids, and checks
 * what the screen shows and does. An unknown id must leave the description click starting nothing.
 * The first known vote is checked for its title, end date, total and first option, then voted on
 * twice, then opened from its second row. The second known vote is refused, and once the server is
 * stopped the same tap must fail. Results appear only after network round trips, so every check
 * first waits with idleUntil on something visible.
 */
package com.solrovel.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solrovel.NewsViewActivity;
import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.controls.PullDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VoteActivityTest extends ServerTest {

	/**
	 * Passes the oid only through VoteActivity.getBundle, so the extras' keys stay the ones that
	 * class defines.
	 */
	private VoteActivity open(String newsOid) {
		return open(VoteActivity.class, new Intent().putExtras(VoteActivity.getBundle(newsOid)));
	}

	/**
	 * index counts options from 0 after the list's header views, so row(a, 0) is the first option
	 * whatever headers sit above it. getView is asked anew with no view to recycle, which is why
	 * the test calls row again after a vote instead of keeping an old view.
	 */
	private static View row(VoteActivity a, int index) {
		ListView list = ((PullDownView) a.findViewById(R.id.lv_vote_layout)).getListView();
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	@Test
	public void voteInfoAndVotes() throws Exception {
		// 没有这项投票（载入失败）时点描述不打开任何页面
		VoteActivity none = open("40000000-0000-0000-0000-000000000099");
		// Waits until command 20009 has been called exactly once, then idles once more before the
		// click, so the failed load has been handled.
		idleUntil(() -> calls(20009) == 1);
		idle();
		none.findViewById(R.id.tv_vote_description).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());

		VoteActivity a = open("40000000-0000-0000-0000-000000000001");
		idleUntil(() -> text(a, R.id.tv_vote_title).equals("最美志愿者评选"));
		assertEquals(NewsViewActivity.class.getName(), opens(a, R.id.tv_vote_description));
		// Compared through the app's own format strings, so only the inserted values (2099-12-31,
		// 21) are under test, not the wording.
		assertEquals(a.getString(R.string.news_vote_end_time, "2099-12-31"), text(a, R.id.tv_vote_end_time));
		assertEquals(a.getString(R.string.news_vote_total_count, "21"), text(a, R.id.tv_vote_total_count));
		assertEquals("张明：社区义务理发十年", text(row(a, 0), R.id.tv_vote_tip));

		// Voting for the first option must raise the total from 21 to 22 and that option from 10
		// to 11. The wait is on the total, after which the toast and the rebuilt row are checked.
		row(a, 0).findViewById(R.id.tv_vote_count).performClick();
		idleUntil(() -> text(a, R.id.tv_vote_total_count).equals(a.getString(R.string.news_vote_total_count, "22")));
		assertEquals(a.getString(R.string.news_vote_success), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.news_vote_count, "11"), text(row(a, 0), R.id.tv_vote_count));
		// A second vote in the same poll, on another option, must be refused with the
		// news_vote_overtimes toast.
		row(a, 1).findViewById(R.id.tv_vote_count).performClick();
		idleUntil(() -> a.getString(R.string.news_vote_overtimes).equals(ShadowToast.getTextOfLatestToast()));

		ListView list = ((PullDownView) a.findViewById(R.id.lv_vote_layout)).getListView();
		// performItemClick positions include the header views, hence the header count plus 1 for
		// the second option.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		assertEquals(NewsViewActivity.class.getName(), started(a));

		VoteActivity b = open("40000000-0000-0000-0000-000000000002");
		idleUntil(() -> text(b, R.id.tv_vote_title).equals("城市风景摄影投票"));
		// Vote b must answer even its first tap with news_vote_overtime rather than a success.
		row(b, 0).findViewById(R.id.tv_vote_count).performClick();
		idleUntil(() -> b.getString(R.string.news_vote_overtime).equals(ShadowToast.getTextOfLatestToast()));
		// 网络不通时投票提示失败
		server.stop();
		row(b, 0).findViewById(R.id.tv_vote_count).performClick();
		idleUntil(() -> b.getString(R.string.news_vote_failure).equals(ShadowToast.getTextOfLatestToast()));
	}
}
