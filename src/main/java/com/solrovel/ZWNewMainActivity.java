/*
 * Lists the models from BizZW.GetUsedZWModel as groups of an ExpandableListView, each with a
 * picture URL, a title and a guid, and builds that list in bindModel. The "more" button opens a
 * NewsModelDialog that lists every model from BizZW.GetZWModel for the same parent id. Dismissing
 * the dialog calls bindModel again, so any change made through the dialog's adapter shows up in
 * the list.
 */
package com.solrovel;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.solrovel.adapter.NewZWMainAdapter;
import com.solrovel.adapter.NewsModelDialog;
import com.solrovel.adapter.ZWModelAdapter;
import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.ZWModelEntity;

import java.util.ArrayList;

public class ZWNewMainActivity extends BaseActivity {
	private ExpandableListView expandablelistview;
	private Button btnBack, btnMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newzw);
		btnBack = (Button) findViewById(R.id.button1);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnMore = (Button) findViewById(R.id.btn_More);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewsModelDialog dlg = new NewsModelDialog(ZWNewMainActivity.this);
				dlg.setTitle("政务栏目设置");
				// The dialog's layout is set on its Window before show(), and the ListView is
				// looked up from that Window rather than from the activity.
				Window window = dlg.getWindow();
				window.setContentView(R.layout.showselectnewsmodel);
				ListView lv = (ListView) window.findViewById(R.id.listView1);
				String pid = "00000000-0000-0000-0000-000000000000";
				ArrayList<ZWModelEntity> newsModels = BizZW.GetZWModel(ZWNewMainActivity.this, pid);
				lv.setAdapter(new ZWModelAdapter(ZWNewMainActivity.this, newsModels));
				dlg.show();
				// Fires on any dismissal, so the main list is rebuilt even when nothing changed.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						bindModel();
					}
				});
			}
		});

		expandablelistview = (ExpandableListView) findViewById(R.id.expandableListView1); // 找布局文件上定义的ExpandableListView
		expandablelistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			public void onGroupExpand(int groupPosition) {
			}
		});

		expandablelistview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			public void onGroupCollapse(int groupPosition) {
			}
		});
		// Passing null removes the default expand arrow, and the same divider drawable is used for
		// both group rows and child rows.
		expandablelistview.setGroupIndicator(null);
		expandablelistview.setDivider(getResources().getDrawable(R.drawable.zwline));
		expandablelistview.setChildDivider(getResources().getDrawable(R.drawable.zwline));
		expandablelistview.setCacheColorHint(Color.parseColor("#00000000"));
		bindModel();
	}

	/**
	 * Each call builds a new adapter from the stored data, so a repeat call replaces the previous
	 * adapter. If no models are returned, the arrays have length zero and no group is expanded.
	 */
	private void bindModel() {
		String pid = "00000000-0000-0000-0000-000000000000";
		ArrayList<ZWModelEntity> newsModels = BizZW.GetUsedZWModel(this, pid);

		ArrayList<String> picList = new ArrayList<String>();
		String[] titleList = new String[newsModels.size()];
		String[] ModelList = new String[newsModels.size()];
		// index keeps titleList and ModelList in the same order as picList, so position i in all
		// three describes the same model.
		int index = 0;
		for (ZWModelEntity objEntity : newsModels) {
			picList.add(BizZW.GetZWPicUrl(this, objEntity.ModelPicPath));
			titleList[index] = objEntity.ModelName;
			ModelList[index] = objEntity.ModelGuid;
			index++;
		}

		NewZWMainAdapter adapter = new NewZWMainAdapter(this, picList, titleList, ModelList, true); // 创建一个适配器对象，放置数据
		expandablelistview.setAdapter(adapter); // 设置Adapter
		// A group is expanded only if its own guid, used as pid, returns used child models. For
		// example, with three groups where only the second has children, only group 1 is opened.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			pid = ModelList[i];
			ArrayList<ZWModelEntity> newschildModels = BizZW.GetUsedZWModel(this, pid);
			if (newschildModels.size() > 0) {
				expandablelistview.expandGroup(i);
			}
		}
	}
}
