/*
 * Lists ZWModelEntity entries, each shown as a name with a switch whose toggles are saved through
 * BizZW.SaveZWIsShow under the entry's ModelGuid. An IsShow value of "1" shows the switch on. Each
 * row carries a ZWModelSelectObj tag holding its model and views. When a row is recycled, that
 * same wrapper is pointed at the model now at its position, and listeners read the model from the
 * wrapper when the switch is toggled.
 */
package com.solrovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.biz.BizZW;
import com.solrovel.controls.SwitchButton;
import com.solrovel.entity.ZWModelEntity;

import java.util.List;

public class ZWModelAdapter extends BaseAdapter {

	private Context context;

	private List<ZWModelEntity> objList;
	

	public ZWModelAdapter(Context context,List<ZWModelEntity> newsModelList) {
		this.context = context;
		this.objList = newsModelList;
	}

	public int getCount() {
		// objList is read directly, so it must not be null.
		return objList.size();
	}

	public Object getItem(int position) {

		// Returns the position itself, not the entity.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// 重载此方法
	public int getItemViewType(int position) {
		return 0;
	}

	// 将单元个数设置成1
	public int getViewTypeCount() {
		return 1;
	}

	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {

			final ZWModelSelectObj wrapper = new ZWModelSelectObj();
			wrapper.ModelObj = objList.get(position);
			// 获得视图布局并放置List成员中
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.zwmodelselectitem, null);
			wrapper.textView = (TextView) view.findViewById(R.id.textView1);
			wrapper.textView.setText(wrapper.ModelObj.ModelName);
			wrapper.textView.setTextColor(Color.BLACK);
			wrapper.btnView = (SwitchButton) view
					.findViewById(R.id.switchButton1);
			wrapper.btnView.setChecked(wrapper.ModelObj.IsShow.equals("1"));
			wrapper.btnView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Reads wrapper.ModelObj when the switch is toggled, so it saves whatever
					// model the row shows at that moment.
					BizZW.SaveZWIsShow(context, wrapper.ModelObj.ModelGuid, isChecked);
				}
				
			});
			view.setTag(wrapper);
		} else {
			final ZWModelSelectObj wrapper = (ZWModelSelectObj) view
					.getTag();
			wrapper.ModelObj = objList.get(position);
			wrapper.textView.setText(wrapper.ModelObj.ModelName);
			wrapper.textView.setTextColor(Color.BLACK);
			// The earlier listener is still attached at this point. It reads this same wrapper, so
			// any call it gets from this setChecked saves the new model's own stored state under
			// that model's ModelGuid.
			wrapper.btnView.setChecked(wrapper.ModelObj.IsShow.equals("1"));
			wrapper.btnView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					BizZW.SaveZWIsShow(context, wrapper.ModelObj.ModelGuid, isChecked);
				}
				
			});
		}

		return view;

	}



	/**
	 * 封装子colditem中所有控件
	 * 
	 */
	class ZWModelSelectObj {
		public ZWModelEntity ModelObj;
		public TextView textView;
		public SwitchButton btnView;
		public ImageView imgView;
	}

}
