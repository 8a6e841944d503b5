/*
 * Shows top-level entities that BizZW returns under a fixed root id with type "1", each with the
 * entities stored under it, as a stack of FilterView rows in ll_parent. onCreateView first loads
 * every level and its units into myList, then builds one FilterView per entry. A tap on a unit
 * inside a FilterView replaces this fragment with MainFragment_gov for that unit and keeps a
 * back-stack entry. The action-bar personal button opens PersonalActivity.
 */
package com.solrovel.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.ui.FilterView;
import com.solrovel.ui.ZWChannelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 政务频道
 */
public class GovernmentChannelFragment2 extends BasePresenterFragment {
	private final static int REQUEST_CODE_CHANNEL = 10001;

	private View mActionbarView = null;
	private ImageView mFilterView = null;
	private TextView mTitleView = null;
	private ImageView mPersonalView = null;

	private LinearLayout ll_parent;

	/**
	 * One GovBean per top-level entity, in the order BizZW returns them; getMyList fills it and
	 * initTableView reads it.
	 */
	private List<GovBean> myList = new ArrayList<GovBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_government_seperate_layout2,
				container, false);
		initActionbar(view);
		ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
		
		// Order matters: initTableView draws only what getMyList has put into myList, so swapping
		// these calls would draw nothing.
		getMyList();
		initTableView();
		return view;
	}

	/**
	 * Makes one call for the levels and then one per level for its units, so three levels mean
	 * four BizZW calls, all made on the calling thread.
	 */
	private void getMyList() {
		// A fresh list each time, so a repeat call replaces the beans instead of adding
		// duplicates.
		myList = new ArrayList<GovBean>();
		GovBean bean;
		ArrayList<ZWModelEntity> firstList = getGovernmentLevel();
		for (int i = 0; i < firstList.size(); i++) {
			bean = new GovBean();
			bean.zWModelEntity = firstList.get(i);
			bean.list =  getGovernmentUnit(firstList.get(i).ModelGuid);
			myList.add(bean);
		}
	}

	private void initTableView() {
		// Clears earlier rows so that a repeat call does not stack a second copy.
		ll_parent.removeAllViews();
		FilterView view;
		for (int i = 0; i < myList.size(); i++) {
			// Each FilterView gets its bean's units and level entity, and its callback passes the
			// tapped unit to goToNextFragment(ZWModelEntity).
			view = new FilterView(getActivity(), myList.get(i).list,myList.get(i).zWModelEntity,new FilterView.onListener() {
				
				@Override
				public void setOnclickText(ZWModelEntity bean) {
					goToNextFragment(bean);
				}
			});
			
			ll_parent.addView(view);
		}
	}

	private void goToNextFragment(String title, String oid,String guidPath) {
		/**
		 * 进入下级部门的服务指南，在办中心
		 */
		MainFragment mainFragment = new MainFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = MainFragment.getBundle("1",title,oid,guidPath,MainFragment.FROM_PAGE_OTHERS);
		mainFragment.setArguments(bundle);
		ft.replace(R.id.fl_fragment_container, mainFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Must run after inflation because it looks up views in parentView; the filter icon is hidden
	 * and the title comes from the government string.
	 */
	private void initActionbar(View parentView) {
		mActionbarView = parentView.findViewById(R.id.actionbar_news);
		mFilterView = (ImageView) parentView.findViewById(R.id.iv_actionbar_news_filter);
		mFilterView.setVisibility(View.GONE);
		mTitleView = (TextView) parentView.findViewById(R.id.tv_actionbar_news_title);
		mPersonalView = (ImageView) parentView.findViewById(R.id.iv_actionbar_news_personal);

		mTitleView.setText(getString(R.string.government));

		mFilterView.setOnClickListener(new View.OnClickListener() { //设置 指定频道
			@Override
			public void onClick(View v) {
				startActivityForResult(mFragment, ZWChannelActivity.class, null,
						REQUEST_CODE_CHANNEL);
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
		default:
			break;
		}
	}

	private void updateGovernmentUnitView(int levelPosition, int unitPosition) {
	}

	//获取顶级的政务机构
	private ArrayList<ZWModelEntity> getGovernmentLevel() {
		// Uses the same fixed root id as GovernmentChannelFragment but with type "1".
		return BizZW.GetZWModel2(getActivity(), "00000000-0000-0000-0000-000000000000", "1");
	}

	//获取次级的各个政务机构
	private ArrayList<ZWModelEntity> getGovernmentUnit(String guid) {
		return BizZW.GetUsedZWModel(getActivity(), guid);
	}

	/**
	 * Title, id and picture path come from the unit, and the url joins the getServerIP() value,
	 * "H5/ZW01.aspx?Id=" and the unit guid; replace with addToBackStack lets Back return to this
	 * list.
	 */
	private void goToNextFragment(ZWModelEntity unit) {
		/**
		 * 进入下级部门的服务指南，在办中心
		 */
		MainFragment_gov mainFragment = new MainFragment_gov();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = MainFragment.getBundle("1",unit.ModelName,unit.ModelGuid,unit.ModelPicPath,MainFragment.FROM_PAGE_OTHERS);
		bundle.putString("url", mBizGlobal.getServerIP() + "H5/ZW01.aspx?Id=" + unit.ModelGuid);
		mainFragment.setArguments(bundle);
		ft.replace(R.id.fl_fragment_container, mainFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
}
