/*
 * Tests survey lists and voting on the fourth column of the main screen's news tab.
 * openSurveyColumn sets the fields main and list, which titles and choose need, so it must run
 * first. choose picks an item from a header dialog and waits for the expected titles. vote fills
 * in the captcha dialog, by default with the code last logged by the stub server, and counts reads
 * the three vote buttons as "satisfied,generic,dissatisfied".
 */
package com.solrovel.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.entity.NewsEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.StubServer;

public class SurveyTest extends ServerTest {
	private MainActivity main;
	private ListView list;

	/** From the welcome screen (which caches the columns), the news tab of the main screen on its survey column. */
	private void openSurveyColumn() throws Exception {
		startAtWelcome();
		main = main(0);
		ViewPager pager = main.findViewById(R.id.vp_main_frame);
		// The pager must have its adapter with all four columns before index 3, the survey column,
		// can be selected.
		idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		pager.setCurrentItem(3);
		idleUntil(() -> survey() != null && survey().getView() != null);
		list = ((PullToRefreshListView) survey().getView().findViewById(R.id.prlv_main_fragment)).getRefreshableView();
	}

	private SurveyFragment survey() {
		// The survey fragment is a child of a top-level fragment, so the child managers are
		// searched; null means it is not attached yet.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof SurveyFragment) return (SurveyFragment) c;
		return null;
	}

	private String titles() {
		String s = "";
		// Counting starts after the header views, and every title is followed by ";", so a
		// non-empty result always ends with ";".
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) s += ((NewsEntity) list.getAdapter().getItem(i)).NewsTitle + ";";
		return s;
	}

	private void choose(int headerView, int item, String expected) throws Exception {
		list.findViewById(headerView).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idleUntil(() -> titles().equals(expected));
	}

	private String captcha() {
		String last = null;
		// The log is read under its own lock. The last captcha line wins, so a later dialog's code
		// replaces an earlier one.
		synchronized (server.log) {
			for (String line : server.log) if (line.startsWith("captcha ")) last = line;
		}
		return last;
	}

	/** Opens the captcha dialog with the vote button, types the code (or the drawn one when code is null) and confirms. */
	private void vote(Activity a, int button, String code) throws Exception {
		a.findViewById(button).performClick();
		Dialog d = ShadowAlertDialog.getLatestDialog();
		ImageView pic = d.findViewById(R.id.iv_vote_verification_pic);
		// The code is read only after the captcha picture has loaded.
		idleUntil(() -> pic.getDrawable() != null);
		((EditText) d.findViewById(R.id.et_vote_verification_input)).setText(code != null ? code : captcha().split(" ")[2]);
		d.findViewById(R.id.tv_vote_verification_confirm).performClick();
	}

	private static String counts(Activity a) {
		return ((Button) a.findViewById(R.id.btn_survey_satisfied)).getText() + "," + ((Button) a.findViewById(R.id.btn_survey_generic)).getText()
				+ "," + ((Button) a.findViewById(R.id.btn_survey_dissatisfied)).getText();
	}

	@Test
	public void columnPagesSortAndFilter() throws Exception {
		openSurveyColumn();
		idleUntil(() -> titles().equals("关于公交线路调整的意见征集;社区服务满意度调查;"));
		PullToRefreshListView pull = (PullToRefreshListView) survey().getView().findViewById(R.id.prlv_main_fragment);
		// 加载更多失败：提示后还能再拉，再拉取的仍是第 2 页
		StubServer.Command surveys = server.commands.get(20011);
		// Replacing command 20011 with one that throws makes loading more fail with the
		// no-response toast. Once it is restored, a second pull must still fetch page 2, which the
		// third survey appearing after the second one shows.
		server.commands.put(20011, c -> { throw new IOException("数据库忙"); });
		pull.pull(Mode.PULL_FROM_END);
		idleUntil(() -> main.getString(R.string.connection_error_no_response).equals(ShadowToast.getTextOfLatestToast()));
		server.commands.put(20011, surveys);
		pull.pull(Mode.PULL_FROM_END);
		idleUntil(() -> titles().endsWith("社区服务满意度调查;老旧小区改造方案民意调查;"));
		choose(R.id.tv_opinion_survey_tab_sort, 1, "老旧小区改造方案民意调查;关于公交线路调整的意见征集;");
		// The sort choice reorders the two titles, and the filter choice then narrows the list to
		// one row.
		choose(R.id.tv_opinion_survey_tab_filter, 2, "老旧小区改造方案民意调查;");
		((PullToRefreshListView) survey().getView().findViewById(R.id.prlv_main_fragment)).pull(Mode.PULL_FROM_START);
		// The refresh after filtering must ask for page 1 with the chosen SortType and FilterType,
		// so both choices persist across a pull from the start.
		idleUntil(() -> server.log.get(server.log.size() - 1).contains("PageIndex=1, SortType=2, FilterType=2"));
		idleUntil(() -> titles().equals("老旧小区改造方案民意调查;"));
	}

	@Test
	public void voteWithCaptchaCountsOnceAndWritesBack() throws Exception {
		openSurveyColumn();
		idleUntil(() -> titles().endsWith("社区服务满意度调查;"));
		// Header count plus 1 is the second survey row, 社区服务满意度调查.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		SurveyActivity a = open(SurveyActivity.class, started.intent);
		assertEquals("社区服务满意度调查", text(a, R.id.tv_survey_title));
		assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_survey)).getLastLoadedUrl().endsWith("VoteView.aspx?NewsOid=20000000-0000-0000-0000-000000000502"));
		idleUntil(() -> counts(a).equals("8,6,2"));

		vote(a, R.id.btn_survey_generic, null);
		// Voting generic moves the counts from "8,6,2" to "8,7,2".
		idleUntil(() -> "投票成功，感谢您的参与".equals(ShadowToast.getTextOfLatestToast()) && counts(a).equals("8,7,2"));
		vote(a, R.id.btn_survey_satisfied, null);
		// A second vote on the same survey gets the already-voted toast and leaves the counts
		// unchanged.
		idleUntil(() -> "您已参与过该调查".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("8,7,2", counts(a));

		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		// Once the result intent is fed back to the main activity, the list row shows the new
		// generic count of 7.
		assertEquals("7", text(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), R.id.tv_survey_list_generic));
	}

	@Test
	public void wrongOrMissingCaptchaCodeCountsNothing() throws Exception {
		NewsEntity e = new NewsEntity();
		e.NewsId = "20000000-0000-0000-0000-000000000501";
		e.NewsTitle = "关于公交线路调整的意见征集";
		e.IsCanSay = "1";
		SurveyActivity a = open(SurveyActivity.class, new Intent().putExtras(SurveyActivity.getBundle(e)));
		idleUntil(() -> counts(a).equals("12,5,3"));
		vote(a, R.id.btn_survey_satisfied, "");
		// An empty code gives the input-verification toast with no idle needed. A wrong code waits
		// for the server's error toast, and the counts stay at "12,5,3".
		assertEquals(a.getString(R.string.news_survey_input_verification), ShadowToast.getTextOfLatestToast());
		vote(a, R.id.btn_survey_satisfied, "abcd");
		idleUntil(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("12,5,3", counts(a));
	}
}
