/*
 * Hosts the app's tabs in a FragmentTabHost, each shown in R.id.fl_main_container: news
 * (MainFragment), two government lists (GovernmentChannelFragment2, then
 * GovernmentChannelFragment) and RebellionFragment. The intent extras choose the first tab and may
 * carry a TabOid that the news tab receives as currentID. onCreate builds the tabs and then calls
 * CmdHelper.registerJPushId.
 */
package com.solrovel.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.helper.CmdHelper;
import com.solrovel.presenter.BasePresenterActivity;

/**
 * 主界面
 */
public class MainActivity extends BasePresenterActivity {
	//地址分配
	public static final String URL_SHOPPING = "http://203.0.113.10/NewAPI/GyBuy.aspx";

	// 参数
	public static final String EXTRA_TAB_INDEX = "tabIndex";
	// tab的索引列表
	public static final int TAB_NEWS = 0;
	/**
	 * Values 0 to 3 follow the order in which initView adds tabs; TAB_TOUSHU is the threshold at
	 * which initBundle opens RebellionActivity instead.
	 */
	public static final int TAB_GOVERNMENT = 1;
	public static final int TAB_XIANGZHENG = 2;
	public static final int TAB_CONVENIENCE = 3;
	public static final int TAB_SHOPPING = 4;
	public static final int TAB_TOUSHU = 5;
	// 跳转参数设置
	public static Bundle getBundle(int tabIndex){
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_TAB_INDEX, tabIndex);
		return bundle;
	}
	
	
	private int mTabIndex = 0;
	/**
	 * Read by initView, so initBundle must have set it before initView runs or the news tab gets
	 * no currentID.
	 */
	String TabOid = ""; //是否为一级详细新闻 每个新闻有一个对于的oid

	private FragmentTabHost mTabHost = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initView();

		CmdHelper.registerJPushId(this);
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing extra reads as 0, so the news tab shows. TAB_TOUSHU or more opens
			// RebellionActivity and falls back to the first tab.
			if(bundle.getInt(EXTRA_TAB_INDEX)<TAB_TOUSHU){
				mTabIndex = bundle.getInt(EXTRA_TAB_INDEX);
			}else{
				mTabIndex = 0;
				startActivity(mActivity, RebellionActivity.class, null);
			}
			// getString gives null when TabOid is absent; initView treats null the same as empty.
			TabOid =bundle.getString("TabOid");
		}
	}

	@Override
	protected void initActionBar() {
	}

	@Override
	protected void initView() {
		// 设置View的tab界面
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab; each tab's fragment is placed in fl_main_container.
		mTabHost.setup(mActivity, getSupportFragmentManager(), R.id.fl_main_container);
		
		// 设置View的tab内容
		String[] tabContents = getResources().getStringArray(R.array.main_tab_content);
		// Icons are indexed by the same i as tabContents, so both arrays must list the tabs in the
		// same order.
		int[] tabIcons = new int[] {R.drawable.news,  R.drawable.zhengwu,R.drawable.xiangzhen, R.drawable.bianmin, R.drawable.main_tab_icon_shopping};
		// 动态添加要切换的view
		int i = 0;
		TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec(tabContents[i]).setIndicator(getTabView(tabIcons[i], tabContents[i]));
		// The news tab gets MainFragment with type "2" and the news title, and currentID is added
		// only for a non-empty TabOid.
		Bundle bd = MainFragment.getBundle("2", getString(R.string.news));
		if(TabOid!=null&&TabOid.length()>0){
			bd.putString("currentID", TabOid);
		}
		mTabHost.addTab(tabSpec1,MainFragment.class,bd);
		// getChildAt(i) finds the tab just added because i counts the tabs in the order they are
		// added.
		mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector_blue_bottom);
		i++;
		TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec(tabContents[i]).setIndicator(getTabView(tabIcons[i], tabContents[i]));
		mTabHost.addTab(tabSpec2,GovernmentChannelFragment2.class,null);
		mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector_blue_bottom);
		i++;
		TabHost.TabSpec tabSpec3 = mTabHost.newTabSpec(tabContents[i]).setIndicator(getTabView(tabIcons[i], tabContents[i]));
		mTabHost.addTab(tabSpec3,GovernmentChannelFragment.class,null);
		mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector_blue_bottom);
		i++;
		TabHost.TabSpec tabSpec4 = mTabHost.newTabSpec(tabContents[i]).setIndicator(getTabView(tabIcons[i], tabContents[i]));
		mTabHost.addTab(tabSpec4,RebellionFragment.class,null);
		mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector_blue_bottom);
		
		
		// 设置View的tab初始化显示
		mTabHost.setCurrentTab(mTabIndex);
	}
	
	@SuppressLint("InflateParams")
	private View getTabView(int iconId, String content) {
		// Inflated without a parent because the tab host attaches the indicator view itself;
		// SuppressLint silences the matching lint warning.
		View view = mInflater.inflate(R.layout.main_tab_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_main_tab_icon);
		imageView.setImageResource(iconId);
		TextView textView = (TextView) view.findViewById(R.id.tv_main_tab_content);
		textView.setText(content);
		return view;
	}
}
