/*
 * Covers the older government screens: the grid home ZWMainActivity, the list home
 * ZWNewMainActivity, and the department page ZWDetailActivity. Units are cached before each test,
 * so every screen builds from the same local unit list. Home taps open the department page or
 * com.solrovel.ui.WelcomeActivity. Changes made in the unit chooser or the switch dialog are saved
 * to the cache, and the home screen rebuilds from it. Department news comes from the server page
 * by page through a PullDownView, which has a more row at the end.
 */
package com.solrovel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.biz.BizZW;
import com.solrovel.controls.PullDownView;
import com.solrovel.ui.WelcomeActivity;
import com.solrovel.ui.ZWChannelActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/** Older flow: government home (grid and list forms) and the department page. */
public class OldGovernmentFlowTest extends ServerTest {
	/**
	 * Id of the top unit that dept() opens; the list form's first group carries the same id.
	 */
	static final String GOV = "30000000-0000-0000-0000-000000000001";

	@Before
	public void loadUnits() {
		// Every test reads units from the local cache, so they are loaded again before each one.
		cacheUnits();
	}

	static ZWDetailActivity dept() {
		// Title and ParentGuid are the extras the department page reads; the list form's group
		// click sends the same pair.
		return open(ZWDetailActivity.class, new Intent().putExtra("Title", "政务公开").putExtra("ParentGuid", GOV));
	}

	static GridView grid(LinearLayout sections, int i) {
		// Each section row holds its own userGridView; i is the section's position in the layout.
		return (GridView) sections.getChildAt(i).findViewById(R.id.userGridView);
	}

	@Test
	public void homeGridOpensDepartmentAdPageAndMoreRebuilds() {
		ZWMainActivity a = open(ZWMainActivity.class, null);
		LinearLayout sections = (LinearLayout) a.findViewById(R.id.subscribe_main_layout);
		// Five sections: the first lists three units and the second one unit, which grows to two
		// after the chooser.
		assertEquals(5, sections.getChildCount());
		assertEquals("政务公开", text(sections.getChildAt(0), R.id.my_category_text));
		assertEquals(3, grid(sections, 0).getAdapter().getCount());
		assertEquals(1, grid(sections, 1).getAdapter().getCount());

		// Position 1 of the first grid is 教育局. A unit tap opens com.solrovel.ui.WelcomeActivity
		// with the unit's name, its id and its absolute image URL.
		grid(sections, 0).performItemClick(null, 1, 1);
		Intent ad = shadowOf(a).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("教育局", ad.getStringExtra("DeptModelName"));
		assertEquals("30000000-0000-0000-0000-000000000012", ad.getStringExtra("DeptModelOid"));
		assertEquals(server.baseUrl() + "NewAPI/files/images/units/unit-teal.png", ad.getStringExtra("image_path"));

		// "more": the unit chooser; moving the hidden 户籍办理 into my units returns RESULT_OK and the grids are rebuilt
		a.findViewById(R.id.btn_More).performClick();
		ShadowActivity.IntentForResult more = shadowOf(a).getNextStartedActivityForResult();
		// Request code 1000 links the chooser's result back to this screen.
		assertEquals(1000, more.requestCode);
		assertEquals(ZWChannelActivity.class.getName(), more.intent.getComponent().getClassName());
		ZWChannelActivity chooser = open(ZWChannelActivity.class, more.intent);
		GridView others = (GridView) chooser.findViewById(R.id.otherGridView);
		// Clicks row 0 of the other-units grid, passing a freshly built row view as the clicked
		// view.
		others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
		chooser.onBackPressed();
		// Robolectric does not pass results between activities, so the chooser's result code is
		// handed to the home screen by hand.
		shadowOf(a).receiveResult(more.intent, shadowOf(chooser).getResultCode(), null);
		assertEquals(5, sections.getChildCount());
		// The section count stays 5 while the second grid goes from one unit to two.
		assertEquals(2, grid(sections, 1).getAdapter().getCount());
	}

	@Test
	public void listFormOpensGroupAndSwitchDialogSaves() {
		ZWNewMainActivity a = open(ZWNewMainActivity.class, null);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandableListView1);
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.isGroupExpanded(0));
		View header = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("政务公开", text(header, R.id.txt_groupname));
		// Clicking the group header's relativeLayout2 starts the department page with the group's
		// id and name.
		header.findViewById(R.id.relativeLayout2).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ZWDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(GOV, detail.getStringExtra("ParentGuid"));
		assertEquals("政务公开", detail.getStringExtra("Title"));

		// "more": one switch per top-level unit; switching 东部街镇 off is saved and the groups are rebuilt on dismiss
		a.findViewById(R.id.btn_More).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		ListView units = (ListView) dlg.findViewById(R.id.listView1);
		assertEquals(5, units.getAdapter().getCount());
		// Row 3 is 東部街镇; switching it off later shows up as IsShow "0" at index 3 of the cached
		// top-level units.
		View row = units.getAdapter().getView(3, null, units);
		assertEquals("东部街镇", text(row, R.id.textView1));
		((CompoundButton) row.findViewById(R.id.switchButton1)).setChecked(false);
		// 点对话框下方的空白处关闭对话框
		idle();
		Rect screen = new Rect();
		dlg.findViewById(R.id.newsmodelwindow).getWindowVisibleDisplayFrame(screen);
		// The point is centred horizontally and one pixel above the bottom of the visible display
		// frame.
		dlg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.centerX(), screen.bottom - 1, 0));
		assertFalse(dlg.isShowing());
		idle();
		// The groups drop from 5 to 4 once the unit is hidden.
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		assertEquals("0", BizZW.GetZWModel(app, "00000000-0000-0000-0000-000000000000").get(3).IsShow);
	}

	@Test
	public void departmentPageShowsUnitsPicturesNewsAndMore() throws Exception {
		ZWDetailActivity a = dept();
		assertEquals("政务公开", text(a, R.id.txt_Title));
		LinearLayout menu = (LinearLayout) a.findViewById(R.id.linearLayoutMenu);
		// Three sub-units form the menu; the first one's button opens NewsActivity in department
		// mode ("1") with that unit's id.
		assertEquals(3, menu.getChildCount());
		assertEquals("发展改革局", text(menu.getChildAt(0), R.id.ZwModelText));
		menu.getChildAt(0).findViewById(R.id.ZwModelButton).performClick();
		Intent dept = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), dept.getComponent().getClassName());
		assertEquals("1", dept.getStringExtra("IsDeptModel"));
		assertEquals("30000000-0000-0000-0000-000000000011", dept.getStringExtra("DeptModelOid"));

		PullDownView pull = (PullDownView) a.findViewById(R.id.pullDownView1);
		ListView list = pull.getListView();
		// rows is OldMemberFlowTest's counter: 3 before the more page is loaded and 4 after.
		idleUntil(() -> OldMemberFlowTest.rows(pull) == 3);
		// row 0 is the pager of the two top pictures; a picture opens its article as type "3"
		View head = list.getAdapter().getView(0, null, list);
		ViewPager pager = (ViewPager) head.findViewById(R.id.zwviewpager);
		assertEquals(2, pager.getAdapter().getCount());
		((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
		Intent pic = shadowOf(a).getNextStartedActivity();
		assertEquals("3", pic.getStringExtra("NewsType"));
		assertEquals("20000000-0000-0000-0000-000000000704", pic.getStringExtra("NewsOid"));
		// A click on the pager row itself starts nothing.
		list.performItemClick(head, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// "more" appends the next page; the rows under the pager show all three news, each opening its own
		((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(0).performClick();
		idleUntil(() -> OldMemberFlowTest.rows(pull) == 4);
		// Each entry is a title and the last three digits of its id; the third row comes from the
		// appended page, and its 704 is the same article the second picture opens.
		String[][] rows = { { "重点项目建设进展通报", "701" }, { "专题：优化营商环境", "702" }, { "秋季学期招生工作启动", "704" } };
		for (int i = 1; i <= 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i - 1][0], text(row, R.id.sItemTitle));
			list.performItemClick(row, i, i);
			Intent news = shadowOf(a).getNextStartedActivity();
			assertEquals(NewsViewActivity.class.getName(), news.getComponent().getClassName());
			assertEquals("2", news.getStringExtra("NewsType"));
			assertEquals("20000000-0000-0000-0000-000000000" + rows[i - 1][1], news.getStringExtra("NewsOid"));
		}
		// the next page is empty: "more" goes away, so no further pages are asked for
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(4, null, list)).getChildAt(0);
		more.performClick();
		// The label goes back to "更多" once the request ends; because the page was empty, the
		// control is then hidden.
		idleUntil(() -> "更多".equals(more.getText().toString()));
		assertEquals(View.GONE, more.getVisibility());
		// a refresh while the server can't be reached ends without a crash
		refreshOffline(pull);
	}
}
