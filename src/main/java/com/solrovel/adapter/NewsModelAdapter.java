/*
 * Lists NewsModel entries, each shown as a name with a switch that saves the entry's checked state
 * as soon as it is toggled. The NewsType given to the constructor chooses where the state is
 * saved: 1 writes through BizZW.SaveZWIsShow, and any other value through
 * BizNews.SetNewsModelChecked. Both are keyed by ModelOid. Each row carries a NewsModelSelectObj
 * tag holding its model and views, which is reused when the row is recycled.
 */
package com.solrovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.controls.SwitchButton;
import com.solrovel.entity.NewsModel;

import java.util.List;

public class NewsModelAdapter extends BaseAdapter {

	private Context context;
	private List<NewsModel> objList;
	private int NewsType;
	

	public NewsModelAdapter(Context context,List<NewsModel> newsModelList,int newType) {
		this.context = context;
		this.objList = newsModelList;
		this.NewsType = newType;
	}

	public int getCount() {
		// objList is read directly, so it must not be null.
		return objList.size();
	}

	public Object getItem(int position) {

		// Returns the position itself, not the model.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// 重载此方法
	public int getItemViewType(int position) {
		// There is a single row layout, so any recycled row can serve any position.
		return 0;
	}

	// 将单元个数设置成1
	public int getViewTypeCount() {
		return 1;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {

			final NewsModelSelectObj wrapper = new NewsModelSelectObj();
			wrapper.ModelObj = objList.get(position);
			// 获得视图布局并放置List成员中
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.newsmodelselectitem, null);
			wrapper.textView = (TextView) view.findViewById(R.id.textView1);
			wrapper.textView.setText(objList.get(position).ModelName);
			wrapper.textView.setTextColor(Color.BLACK);
			wrapper.btnView = (SwitchButton) view
					.findViewById(R.id.switchButton1);
			// An IsChecked value of "1" shows the switch on, and any other value shows it off. The
			// listener is attached only after this call, so setting the first state saves nothing.
			wrapper.btnView.setChecked(objList.get(position).IsChecked.equals("1"));
			wrapper.btnView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(NewsType == 1){
						// Looks up objList at the position the row was first built for. If the row
						// is recycled, this listener is replaced below.
						BizZW.SaveZWIsShow(context,objList.get(position).ModelOid, isChecked);
					}else{
						BizNews.SetNewsModelChecked(context, objList.get(position).ModelOid, isChecked);
					}
				}
				
			});
			view.setTag(wrapper);
		} else {
			final NewsModelSelectObj wrapper = (NewsModelSelectObj) view
					.getTag();
			// A recycled row is rebound to the model now at this position, and its listener is
			// replaced so toggles save that model. The old listener is dropped before the switch
			// is set, so setting it saves nothing to the row's earlier model.
			wrapper.ModelObj = objList.get(position);
			wrapper.textView.setText(wrapper.ModelObj.ModelName);
			wrapper.textView.setTextColor(Color.BLACK);
			wrapper.btnView.setOnCheckedChangeListener(null);
			wrapper.btnView.setChecked(wrapper.ModelObj.IsChecked.equals("1"));
			wrapper.btnView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(NewsType == 1){
						BizZW.SaveZWIsShow(context, wrapper.ModelObj.ModelOid, isChecked);
					}else{
						BizNews.SetNewsModelChecked(context, wrapper.ModelObj.ModelOid, isChecked);
					}
				}
				
			});
		}

		return view;

	}



	/**
	 * 封装子colditem中所有控件
	 * 
	 */
	class NewsModelSelectObj {
		/**
		 * The model the row currently shows, reassigned whenever the row is recycled.
		 */
		public NewsModel ModelObj;
		public TextView textView;
		public SwitchButton btnView;
	}

}
