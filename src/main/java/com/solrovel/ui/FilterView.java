/*
 * Builds a titled panel from a list of entities, laid out in rows of three tiles that each show an
 * entity's ModelName. The constructor stores the list, header entity and listener, then init()
 * inflates the layout and adds one row view per group of three. Tapping a tile passes that tile's
 * entity to the onListener callback.
 */
package com.solrovel.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.entity.ZWModelEntity;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout {

	public String getStringFilterText;
	private Context context;
	private ZWModelEntity bean;
	private onListener listener;
	private List<ZWModelEntity> list = new ArrayList<ZWModelEntity>();
	private TextView tvTitle;
	int lines;
	private LinearLayout ll_parent;
	boolean isFirst;
	String tagCode = "";
	String tagName = "";

	public FilterView(Context context, List<ZWModelEntity> list,
			ZWModelEntity bean, onListener listener) {
		super(context);
		this.context = context;
		this.list = list;
		this.bean = bean;
		this.listener = listener;
		// init() must run after the fields are assigned, since it reads bean.ModelName and list,
		// and the click handlers it creates call listener.
		init();
	}

	private void init() {
		View.inflate(context, R.layout.filter_view, this);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(bean.ModelName);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		// Clears any rows already in the container so that only rows built from the current list
		// are shown.
		ll_parent.removeAllViews();
		// Rounds the row count up: 7 entries give 7 / 3 = 2 with remainder 1, so 3 rows; 6 give
		// exactly 2; an empty list gives 0 rows and only the title.
		lines = list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
		for (int i = 0; i < lines; i++) {
			// Row i takes entries 3i, 3i+1 and 3i+2, passing null past the end. With 7 entries,
			// row 2 gets entry 6, null, null.
			View view = createTagItem(list.size() > i * 3 ? list.get(i * 3)
					: null, list.size() > i * 3 + 1 ? list.get(i * 3 + 1)
					: null, list.size() > i * 3 + 2 ? list.get(i * 3 + 2)
					: null, i);
			if (view != null) {
				ll_parent.addView(view);
			}
		}
	}

	/**
	 * Fills the three tile slots of a new FilterItem row. A non-null entity is stored as the
	 * tile's tag and its name is shown; a null leaves the slot empty.
	 */
	private View createTagItem(ZWModelEntity item1, ZWModelEntity item2,
			ZWModelEntity item3, int i) {
		FilterItem view = new FilterItem(context);
		FilterItemItem i1 = (FilterItemItem) view.findViewById(R.id.item1);
		FilterItemItem i2 = (FilterItemItem) view.findViewById(R.id.item2);
		FilterItemItem i3 = (FilterItemItem) view.findViewById(R.id.item3);
		if (item1 != null) {
			i1.setTag(item1);
			i1.setVisibility(View.VISIBLE);
			i1.setTvText(item1.ModelName);
			i1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entity is read back from the view's tag, so the tag set above decides
					// what the listener receives.
					ZWModelEntity bean = (ZWModelEntity) v.getTag();
					listener.setOnclickText(bean);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so tiles in a short last
			// row stay in the same columns as the rows above.
			i1.setVisibility(View.INVISIBLE);
		}
		if (item2 != null) {
			i2.setTag(item2);
			i2.setVisibility(View.VISIBLE);
			i2.setTvText(item2.ModelName);
			i2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ZWModelEntity bean = (ZWModelEntity) v.getTag();
					listener.setOnclickText(bean);
				}
			});
		} else {
			i2.setVisibility(View.INVISIBLE);
		}
		if (item3 != null) {
			i3.setTag(item3);
			i3.setVisibility(View.VISIBLE);
			i3.setTvText(item3.ModelName);
			i3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ZWModelEntity bean = (ZWModelEntity) v.getTag();
					listener.setOnclickText(bean);
				}
			});
		} else {
			i3.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	public interface onListener {
		public void setOnclickText(ZWModelEntity model);
	}
}
