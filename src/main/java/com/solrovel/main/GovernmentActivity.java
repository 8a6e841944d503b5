/*
 * Shows a government department's news page by putting a MainFragment into the layout's fragment
 * container, passing it the department's title, oid and guid path. getBundle builds the extras
 * that initBundle reads back into fields, and onCreate hands those fields to the fragment. A back
 * press opens a confirmation dialog instead of closing at once.
 */
package com.solrovel.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solrovel.R;
import com.solrovel.helper.DialogTool;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 跳转至指定政府部门的新闻信息页面，通过Bundle传递部门信息.
 */
public class GovernmentActivity extends BasePresenterActivity {
	/**
	 * Each field stays null when the intent carries no extras.
	 */
	private String mTitle = null;
	private String mGovernmentOid = null;
	private String mGovernmentGuidPath = null;
	
	/**
	 * These keys must match the ones initBundle reads, or the fields stay null.
	 */
	public static Bundle getBundle(String title, String governmentOid, String governmentGuidPath) {
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("government_oid", governmentOid);
		b.putString("government_guid_path", governmentGuidPath);
		return b;
	}

	@Override protected void initActionBar() {
	}

	@Override protected void initBundle() {
		// getExtras returns null when the activity was started without extras, so the null check
		// leaves every field null then.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mTitle = b.getString("title");
			mGovernmentOid = b.getString("government_oid");
			mGovernmentGuidPath = b.getString("government_guid_path");
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.government_activity);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		MainFragment f = new MainFragment();
		// Passes FROM_PAGE_GOVENMENT_ACTIVITY, where GovernmentChannelFragment passes
		// FROM_PAGE_OTHERS when it opens the same fragment.
		f.setArguments(MainFragment.getBundle("1", mTitle, mGovernmentOid, mGovernmentGuidPath, MainFragment.FROM_PAGE_GOVENMENT_ACTIVITY));
		
		ft.replace(R.id.fl_fragment_container, f);
		// The replace is recorded on the back stack without a name.
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Returning true marks the back press as handled, so the activity stays open until the user
	 * confirms in the dialog.
	 */
	@Override protected boolean handleBackPressed() {
		AlertDialog d2 = DialogTool.CreateAlterDialog(mActivity, "确定要退出" + this.getResources().getString(R.string.app_name) + "吗?", "信息提示"
				, new DialogInterface.OnClickListener() {
					// This listener only closes the dialog.
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This listener also finishes the activity after dismissing the dialog.
						finish();
					}
				}, "取消", "确定");
		d2.show();
		return true;
	}
}
