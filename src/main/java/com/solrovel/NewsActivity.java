/*
 * Builds a news screen with one tab per channel: initChannal asks BizNews, or BizZW when the
 * launching intent carries IsDeptModel, for the channel models, fills the horizontal tab strip and
 * creates one NewsFragment per channel in the ViewPager. Tab clicks and page swipes both end in
 * selectTab, which highlights the tab, stores its ModelOid in a static field and centres the tab
 * in the strip. A SlidingMenu drawer is closed first by the back key. The channel editor and
 * login-related activities report back through onActivityResult, which rebuilds the tabs or
 * refreshes the drawer.
 */
package com.solrovel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.adapter.NewsFragmentPagerAdapter;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.ui.NewsFragment;
import com.solrovel.view.ColumnHorizontalScrollView;
import com.solrovel.view.DrawerView;
import com.solrovel.view.NewsViewPaper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class NewsActivity extends LoginBaseActvity {
	/**
	 * Request code for the channel editor; onActivityResult rebuilds the tabs and fragments only
	 * when that activity returns RESULT_OK.
	 */
	public static final int CHANNEL_REQUEST = 1000;
	/**
	 * TYPE_GOVERNMENT and TYPE_NEWS decide whether channel models and news commands come from
	 * BizZW or from BizNews.
	 */
	public static final int TYPE_GOVERNMENT = 1;
	public static final int TYPE_NEWS = 2;
	/**
	 * The static fields outlive one instance. onCreate resets ModelOid and pageIndex for each
	 * launch.
	 */
	private static String ModelOid = ""; // 栏目Id
	private static int pageIndex = 1; // 列表数据请求的pageindex
	private static int TextValue = 0;
	// 屏幕宽度
	private static int ScreenWidth = 0;
	private int NewActivityType = TYPE_NEWS; // 栏目类型，默认为新闻
	private String DeptModelOid; // 部门栏目的Oid
	/**
	 * isChange is set to true when initArrays delivers its results; isShowTime is recomputed from
	 * BizZW for each selected channel.
	 */
	private static boolean isChange = false;
	private static boolean isShowTime = true;
	/**
	 * Shared parser for getTimeText; times must match this pattern or the label falls back to
	 * just_now.
	 */
	public static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	// 页数
	private int mPage;
	/**
	 * Number of channel tabs; selectTab does nothing while it is zero.
	 */
	private int mPageMax = 0;
	// 装载Fragment的容器
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	// 左右滑动栏目的父控件
	private LinearLayout mRadioGroup_content;
	// 点击增加栏目按钮
	private Button btnMore;
	private Button btnBack;
	private Button btnLogin;
	// 新闻列表
	private List<NewsEntity> arrays;
	private List<TopPicNews> arrayTopNews;
	// 顶部自动滚动图片
	private View headView;
	private int frameheight;
	private LayoutInflater inflater;
	private TextView txtNewsTitle;
	int startLeft;
	private ArrayList<Drawable> toppics;

	// 对应控件，点击显示侧边栏的Drawer
	private DrawerView mDrawerView;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	// 对应控件，左右滑动Fragment的ViewPager
	private NewsViewPaper mViewPager;

	// 用于操作SlidingMenu的对象
	private SlidingMenu side_drawer;
	// 左阴影图
	private ImageView shade_left;
	// 右阴影图
	private ImageView shade_right;
	// 页卡标题集合
	private ArrayList<TabInfo> allTitles;
	private int window_width;
	private LayoutInflater layoutInflater;
	private RelativeLayout rl_column;
	private BizGlobal bizglobal;

	/**
	 * Back while the secondary drawer menu is open only closes it and consumes the key; otherwise
	 * the key gets the default handling.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean blnReturn = false;
		if ((KeyCode == KeyEvent.KEYCODE_BACK) && (side_drawer.isSecondaryMenuShowing())) {
			side_drawer.showContent();
			blnReturn = true;
		} else {
			blnReturn = super.onKeyDown(KeyCode, event);
		}

		return blnReturn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsindex);
		bizglobal = (BizGlobal) getApplicationContext();
		Intent mainIntent = getIntent();
		ModelOid = "";
		//部门栏目
		if (mainIntent.getStringExtra("IsDeptModel") != null) {
			NewActivityType = TYPE_GOVERNMENT;
			DeptModelOid = mainIntent.getStringExtra("DeptModelOid");
			txtNewsTitle = (TextView) findViewById(R.id.newsTitle);
			txtNewsTitle.setText(mainIntent.getStringExtra("DeptModelName"));
		} else {
			NewActivityType = TYPE_NEWS;
		}
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		// Drawer对象初始化
		mDrawerView = new DrawerView(this);
		// 获取SlidingMenu
		side_drawer = mDrawerView.initSlidingMenu();
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		mViewPager = (NewsViewPaper) findViewById(R.id.mViewPager);
		btnMore = (Button) findViewById(R.id.button2);
		btnLogin = (Button) findViewById(R.id.userbtn1);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (side_drawer.isSecondaryMenuShowing()) {
					side_drawer.showContent();
				} else {
					side_drawer.showSecondaryMenu();
				}
			}
		});
		pageIndex = 1;
		btnBack = (Button) findViewById(R.id.button1);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Screen width in pixels is kept statically; it drives tab strip scrolling, picks the tab
		// text size and is passed to each fragment.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		mColumnHorizontalScrollView.setParam(this, ScreenWidth, mRadioGroup_content, shade_left, shade_right, btnMore,
				rl_column);
		// 填充栏目
		initChannal();
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reuses this activity's own intent, retargeted by class name, so extras such as
				// IsDeptModel and DeptModelOid reach the channel editor unchanged; the result
				// arrives under CHANNEL_REQUEST.
				Intent intent_channel = getIntent();
				intent_channel.setComponent(new ComponentName(NewsActivity.this.getPackageName(), "com.solrovel.ui.NewsChannelActivity"));
				startActivityForResult(intent_channel, CHANNEL_REQUEST);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		inflater = this.getLayoutInflater();
		window_width = (int) getResources().getDimension(R.dimen.window_width);
	}

	/**
	 * Builds one list command for the current ModelOid and pageIndex, runs it with
	 * CmdHelper.GetResult through doAsync and sends its resultList to the handler as message 0.
	 */
	private void initArraysMore(final Handler handler) {
		doAsync(new Callable<RealResultEntity>() {
			@Override
			public RealResultEntity call() throws Exception {
				CmdEntity cmd;			
				if (NewActivityType == TYPE_GOVERNMENT) {
					cmd = BizZW.GetNewsCmd("3", ModelOid,String.valueOf(pageIndex), NewsActivity.this);
				} else {
					cmd = BizNews.GetNewsCmd(ModelOid, String.valueOf(pageIndex), NewsActivity.this);
				}
				return CmdHelper.GetResult(cmd, NewsActivity.this);
			}
		}, new com.solrovel.base.Callback<RealResultEntity>() {
			@Override
			public void onCallback(RealResultEntity resu) {
				handler.obtainMessage(0, resu.resultList).sendToTarget();
			}
		});
	}

	/**
	 * Runs two requests in sequence for the current channel, top picture news and then the news
	 * list, and returns them as a two-slot array: index 0 pictures, index 1 list.
	 */
	private void initArrays(final Handler handler) {
		doAsync(new Callable<RealResultEntity[]>() {
			@Override
			public RealResultEntity[] call() throws Exception {
				CmdEntity cmd;
				//首先查询置顶图片新闻
				if (NewActivityType == TYPE_GOVERNMENT) {
					cmd = BizZW.GetPicNewsCmd(NewsActivity.this, "3", ModelOid);
				} else {
					cmd = BizNews.GetPicNewsCmd(NewsActivity.this, ModelOid);
				}
				RealResultEntity objEntity = CmdHelper.GetResult(cmd, NewsActivity.this);
				RealResultEntity[] rrList = new RealResultEntity[2];
				rrList[0] = objEntity;

				//获取对应新闻栏目的新闻列表
				if (NewActivityType == TYPE_GOVERNMENT) {
					cmd = BizZW.GetNewsCmd("3", ModelOid,String.valueOf(pageIndex), NewsActivity.this);
				} else {
					cmd = BizNews.GetNewsCmd(ModelOid, String.valueOf(pageIndex), NewsActivity.this);
				}
				objEntity = CmdHelper.GetResult(cmd, NewsActivity.this);
				rrList[1] = objEntity;
				return rrList;
			}
		}, new com.solrovel.base.Callback<RealResultEntity[]>() {
			@Override
			public void onCallback(RealResultEntity[] resu) {
				isChange = true;
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});
	}

	private void selectTab(int tab_postion) {
		// No channels means allTitles is empty, so returning here avoids indexing it.
		if (mPageMax == 0) {
			return;
		}
		mPage = tab_postion;
		arrayTopNews = null;
		TextView tvMenu = allTitles.get(tab_postion).mTextView;
		// 更换新闻栏目ID
		ModelOid = allTitles.get(tab_postion).mModelId;
		//根据新闻ModelId判断该新闻已否显示时间
		isShowTime = BizZW.isShowTime(getBaseContext(), ModelOid);
		for (TabInfo row : allTitles) {
			TextView tvxMenu = row.mTextView;
			tvxMenu.setTextColor(Color.BLACK);
			tvxMenu.setBackgroundDrawable(null);
		}
		tvMenu.setTextColor(Color.rgb(17, 109, 204));
		tvMenu.setBackgroundResource(R.drawable.newstitlebg);
		// 获取宽度
		View checkView = mRadioGroup_content.getChildAt(tab_postion);
		// 将选中的栏目滚动到屏幕中间
		int itemWidth = checkView.getMeasuredWidth();
		int scrollPos = 0;
		scrollPos = checkView.getLeft();
		// The target puts the tab's centre at the screen centre: left 600, width 200, screen 1080
		// gives 600 + 100 - 540 = 160. Tabs not yet laid out report left and width 0, giving
		// -ScreenWidth/2.
		scrollPos = scrollPos + itemWidth / 2 - ScreenWidth / 2;
		mColumnHorizontalScrollView.smoothScrollTo(scrollPos, 0);
	}
	/**
	 * 每个栏目对应的新闻列表Fragment
	 *
	 * @param count 栏目数
	 */
	private void initFragment(int count) {
		// The fragment list and adapter are rebuilt from scratch, so after a channel change every
		// page is new; index i of mFragmentList matches tab i in allTitles.
		mFragmentList.clear();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			// Keys read by NewsFragment; is_survey is true only for the exact string 1, and
			// calling equals on the literal also yields false when IsVote is null.
			data.putBoolean("is_survey", "1".equals(allTitles.get(i).IsVote));
			data.putInt("news_activity_type", NewActivityType);
			data.putString("news_model_oid",  allTitles.get(i).mModelId);
			data.putInt("screen_width", ScreenWidth);
			NewsFragment newfragment = new NewsFragment();
			newfragment.setArguments(data);
			mFragmentList.add(newfragment);
		}
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(mPageListener);
	}

	/**
	 * 初始化栏目栏
	 */
	private void initChannal() {
		// Clears and refills allTitles and the tab strip, so onActivityResult can call it again to
		// replace the channels.
		allTitles = new ArrayList<TabInfo>();
		LinearLayout.LayoutParams menuLinerLayoutParames2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
		menuLinerLayoutParames2.gravity = Gravity.CENTER_HORIZONTAL;
		mRadioGroup_content.removeAllViews();
		
		int VisitType = 1;
		// 栏目的新闻对应的Model
		ArrayList<NewsModel> allusednewsModels;
		//部委新闻要分开处理
		if (NewActivityType == TYPE_GOVERNMENT)
		{
			allusednewsModels = BizZW.getNewsModel(this, DeptModelOid, bizglobal.getIsLogin(),VisitType);
		} else {
			allusednewsModels = BizNews.getNewsModel(this, bizglobal.getIsLogin(), VisitType);
		}
		mPageMax = allusednewsModels.size();
		for (int i = 0; i < mPageMax; i++) {
			final TextView tvMenu = new TextView(this);
			tvMenu.setLayoutParams(new ViewGroup.LayoutParams(30, ViewGroup.LayoutParams.MATCH_PARENT));
			tvMenu.setPadding(30, 12, 30, 0);
			tvMenu.setText(allusednewsModels.get(i).ModelName);
			tvMenu.setTextColor(Color.BLACK);

			// Screens at least 1000 pixels wide get 16sp text, narrower ones 20sp.
			if (ScreenWidth >= 1000) {
				tvMenu.setTextSize(16.f);
			} else {
				tvMenu.setTextSize(20.f);
			}

			if (i == 0) {
				tvMenu.setTextColor(Color.rgb(17, 109, 204));
				tvMenu.setBackgroundResource(R.drawable.newstitlebg);
			}
			TabInfo temp = new TabInfo();
			temp.mTextView = tvMenu;
			temp.mModelId =  allusednewsModels.get(i).ModelOid;
			temp.IsVote = allusednewsModels.get(i).IsVote;
			allTitles.add(temp);
			// The tag stores the tab's position so the click handler can map the view back to its
			// page and allTitles entry.
			tvMenu.setTag(i);
			tvMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					for (TabInfo row : allTitles) {
						TextView tvxMenu = row.mTextView;
						tvxMenu.setTextColor(Color.BLACK);
						tvxMenu.setBackgroundDrawable(null);
					}
					tvMenu.setTextColor(Color.rgb(17, 109, 204));
					tvMenu.setBackgroundResource(R.drawable.newstitlebg);
					int page = (Integer) tvMenu.getTag();
					mPage = page;
					mViewPager.setCurrentItem(mPage, false);
					selectTab(mPage);
				}
			});
			mRadioGroup_content.addView(tvMenu, i, menuLinerLayoutParames2);
		}
		if (allusednewsModels.size() > 0) {
			mPage = 0;
			mViewPager.setCurrentItem(mPage, false);
			selectTab(mPage);
		}
		initFragment(mPageMax);
	}
	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	public ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int page) {
			// Swipes reach selectTab here, keeping the highlighted tab and ModelOid in step with
			// the visible page.
			mViewPager.setCurrentItem(page);
			selectTab(page);
		}
	};

	int currentPointIndex = 0;

	/**
	 * Pager adapter over a fixed list of views; each page's object is the view itself, so
	 * isViewFromObject is an identity check, and a null list counts as zero pages.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		// 界面列表
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		// 销毁arg1位置的界面
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		// 获得当前界面数
		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			} else {
				return 0;
			}
		}

		// 初始化arg1位置的界面
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1));
			return views.get(arg1);
		}
		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}
	}

	/**
	 * Turns a yyyy-MM-dd HH:mm:ss time into a relative label using the largest whole unit: 26
	 * hours ago gives 1 plus before_day, 90 minutes gives 1 plus before_hour. Anything under a
	 * minute, a future time (negative difference) or an unparseable string gives just_now.
	 */
	public static String getTimeText(Context context, String time) {
		Log.d("NewsActivity", time);
		try {
			Date date = mSimpleDateFormat.parse(time);
			long curTime = System.currentTimeMillis();
			long sub = (curTime - date.getTime());
			if ((sub / (86400000)) > 0) {
				return (sub / (86400000)) + context.getResources().getString(R.string.before_day);
			} else if ((sub / (3600000)) > 0) {
				return (sub / (3600000)) + context.getResources().getString(R.string.before_hour);
			} else if ((sub / (60000)) > 0) {
				return (sub / (60000)) + context.getResources().getString(R.string.before_minute);
			} else if ((sub / (1000)) > 0) {
				return context.getResources().getString(R.string.just_now);
			} else {
				return context.getResources().getString(R.string.just_now);
			}
		} catch (ParseException e) {
			Log.e("NewsActivity", e.getMessage());
		}

		return context.getResources().getString(R.string.just_now);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent intent) {
		super.onActivityResult(requestCode, resultcode, intent);
		if (requestCode == CHANNEL_REQUEST) {
			if (resultcode == RESULT_OK) {
				initChannal();
			}
		} else if ((requestCode == 1) || (requestCode == 2)) {
			if (resultcode == 1) {
				try {
					mDrawerView.SetLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 3) {
			if (resultcode == 901) {
				try {
					mDrawerView.SetLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultcode == 902) {
				mDrawerView.SetLoginOut();
			}
		}
	}

	/**
	 * Links a tab's view to its channel ModelOid and IsVote flag; allTitles holds one entry per
	 * tab, in tab order.
	 */
	class TabInfo {
		TextView mTextView;
		String mModelId;
		String IsVote;
	}
}
