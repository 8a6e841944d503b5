/*
 * Shows a two-column picker. The left list holds entities that BizZW returns under a fixed root id
 * with type "2". The right list holds the entities stored under whichever left row is selected. A
 * left click highlights that row and reloads the right list with its first row marked. A right
 * click replaces this fragment in the shared container with MainFragment_xzIndex for the chosen
 * entity and keeps a back-stack entry. Both lists use the inner adapter, which keeps one selected
 * index each and redraws when it changes, and the action bar's personal button opens
 * PersonalActivity.
 */
package com.solrovel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.ui.ZWChannelActivity;
import com.solrovel.utils.Tools;

import java.util.ArrayList;

/**
 * 政务频道
 */
public class GovernmentChannelFragment extends BasePresenterFragment {
	/**
	 * Request code checked in onActivityResult to tell a return from ZWChannelActivity apart from
	 * any other result.
	 */
	private final static int REQUEST_CODE_CHANNEL = 10001;
	
	private View mActionbarView = null;
	private ImageView mFilterView = null;
	private TextView mTitleView = null;
	private ImageView mPersonalView = null;
	
	/**
	 * Left-column adapter; updateGovernmentUnitView reads its rows to find the level guid, so it
	 * must be filled before that method runs.
	 */
	private GovernmentSeperateAdapter mLevelAdapter = null;
	private GovernmentSeperateAdapter mUnitAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_government_seperate_layout, container, false);
		initActionbar(view);
		
		// 初始化部门、单位
		ListView levelListView = (ListView) view.findViewById(R.id.lv_news_government_seperate_level);
		mLevelAdapter = new GovernmentSeperateAdapter("level");
		levelListView.setAdapter(mLevelAdapter);
		// Filled before the first updateGovernmentUnitView call at the end of this method, because
		// that call reads the levels to load the units.
		mLevelAdapter.setDatas(getGovernmentLevel());
		levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the row at once, because updateGovernmentUnitView sets the level selection
				// only when the chosen level has units; without this line an empty level would
				// leave the old row highlighted.
				mLevelAdapter.setSelectPosition(position);
				updateGovernmentUnitView(position, 0);
			}
		});
		
		ListView unitListView = (ListView) view.findViewById(R.id.lv_news_government_seperate_uint);
		mUnitAdapter = new GovernmentSeperateAdapter("uint");
		unitListView.setAdapter(mUnitAdapter);
		unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mUnitAdapter.setSelectPosition(position);
				// The row's name, guid and picture path become the title, id and path passed on,
				// and the guid also forms the Id query of the page url.
				ZWModelEntity entity = mUnitAdapter.getItem(position);
				goToNextFragment2(entity.ModelName,entity.ModelGuid,entity.ModelPicPath);
			}
		});
		
		// 更新UI数据
		updateGovernmentUnitView(0, 0);
		return view;
	}
	private void goToNextFragment(String title, String oid,String guidPath) {
		/**
		 * 进入下级部门的服务指南，在办中心
		 */
		MainFragment mainFragment = new MainFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = MainFragment.getBundle("1",title,oid,guidPath,MainFragment.FROM_PAGE_OTHERS);
		bundle.putString("url", "http://203.0.113.10/NewAPI/H5/XZ01.aspx?Id=" + oid);
		mainFragment.setArguments(bundle);
		ft.replace(R.id.fl_fragment_container, mainFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	/**
	 * Builds the bundle through MainFragment.getBundle and adds a url made of the getServerIP()
	 * value, "H5/XZ01.aspx?Id=" and the oid, e.g. "S/" and "abc" give "S/H5/XZ01.aspx?Id=abc".
	 * Using replace with addToBackStack lets Back return to this picker.
	 */
	private void goToNextFragment2(String title, String oid,String guidPath) {
		/**
		 * 进入下级部门的服务指南，在办中心
		 */
		MainFragment_xzIndex mainFragment = new MainFragment_xzIndex();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = MainFragment.getBundle("1",title,oid,guidPath,MainFragment.FROM_PAGE_OTHERS);
		bundle.putString("url", mBizGlobal.getServerIP() + "H5/XZ01.aspx?Id=" + oid);
		mainFragment.setArguments(bundle);
		ft.replace(R.id.fl_fragment_container, mainFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Looks up the action-bar views inside the inflated layout, so it must run after inflation;
	 * the filter icon is hidden and the title is fixed text.
	 */
	private void initActionbar(View parentView) {
		mActionbarView = parentView.findViewById(R.id.actionbar_news);
		mFilterView = (ImageView) parentView.findViewById(R.id.iv_actionbar_news_filter);
		mFilterView.setVisibility(View.GONE);
		mTitleView = (TextView) parentView.findViewById(R.id.tv_actionbar_news_title);
		mPersonalView = (ImageView) parentView.findViewById(R.id.iv_actionbar_news_personal);

		mTitleView.setText("乡镇");
		
		mFilterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ZWChannelActivity for a result, which comes back through onActivityResult
				// under REQUEST_CODE_CHANNEL.
				startActivityForResult(mFragment, ZWChannelActivity.class, null, REQUEST_CODE_CHANNEL);
			}
		});
		
		mPersonalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(mFragment, PersonalActivity.class, null);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CHANNEL:
			// Only a RESULT_OK return reloads the left list and resets both selections to the
			// first row; any other result code leaves the lists as they were.
			if (resultCode == Activity.RESULT_OK) {
				// 频道设置更新成功，更新政务部门
				mLevelAdapter.setDatas(getGovernmentLevel());
				updateGovernmentUnitView(0, 0);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新单位界面
	 */
	private void updateGovernmentUnitView(int levelPosition, int unitPosition) {
		// 首次启动时单位还没有缓存，没有等级可选
		if (mLevelAdapter.getCount() == 0) return;
		// Units are looked up by the guid of the level at levelPosition, so the right list follows
		// the left row passed in.
		ArrayList<ZWModelEntity> unitList = getGovernmentUnit(mLevelAdapter.getItem(levelPosition).ModelGuid);
		mUnitAdapter.setDatas(unitList);

		// On an empty unit list the right column is emptied but no selection is set, so the left
		// highlight stays where the click handler put it.
		if (!Tools.isEmpty(unitList)) {
			mLevelAdapter.setSelectPosition(levelPosition);
			mUnitAdapter.setSelectPosition(unitPosition);
		}
	}
	
	
	/**
	 * 获取部门等级信息
	 */
	private ArrayList<ZWModelEntity> getGovernmentLevel() {
		// Passes a fixed root id and type "2"; GovernmentChannelFragment2 makes the same call with
		// "1".
		return BizZW.GetZWModel2(getActivity(),"00000000-0000-0000-0000-000000000000","2");
	}
	
	/**
	 * 获取各部门下面的政务信息
	 * @param guid 根据传入的不同的guid获取各部门数据
	 */
	private ArrayList<ZWModelEntity> getGovernmentUnit(String guid) {
		
		// The right list shows these entities in the order GetUsedZWModel returns them.
		return BizZW.GetUsedZWModel( getActivity(),guid);
	}
	
	
	/**
	 * Row adapter shared by both columns; mType "level" also paints row backgrounds, while any
	 * other type only changes the text colour.
	 */
	private class GovernmentSeperateAdapter extends CommonAdapter<ZWModelEntity> {
		/**
		 * Starts at 0, so the first row is drawn as selected before any click.
		 */
		private int mSelectPosition = 0;
		private String mType;
		
		public GovernmentSeperateAdapter(String type) {
			mType = type;
		}
		
		public void setSelectPosition(int position) {
			mSelectPosition = position;
			// Redraws the visible rows so both the old and the new selected row change colour.
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// New rows get padding_10 on the left, top and bottom and padding_normal on the right;
			// the text size is given in pixels because the dimen is read as a pixel offset.
			if (convertView == null) {
				textView = new TextView(getActivity());
				int paddingr = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
				int paddingbt = getResources().getDimensionPixelOffset(R.dimen.padding_10);
				textView.setPadding(paddingbt, paddingbt, paddingr, paddingbt);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_title));
			} else {
				textView = (TextView) convertView;
			}
			
			// Colour is set on every call, not just on creation, because a recycled view may still
			// carry the selected colour of another position.
			if (position == mSelectPosition) {
				textView.setTextColor(getResources().getColor(R.color.text_fg_blue));
			} else {
				textView.setTextColor(getResources().getColor(R.color.text_fg_primary));
			}
			textView.setText(mDatas.get(position).ModelName);
			// Level rows are grey and the selected one is white; grey is set first so that a
			// reused row which was once selected loses its white.
			if ("level".equals(mType)){
				textView.setBackgroundColor(0xffebebeb);
				if (mSelectPosition == position){
					textView.setBackgroundColor(0xffffffff);
				}
			}
			
			return textView;
		}
	}

}
