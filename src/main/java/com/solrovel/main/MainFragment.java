/*
 * Hosts a swipeable tab strip whose tabs come either from the news model list or from a government
 * entry's model list, chosen by the category in the arguments. initBundle reads the arguments,
 * onCreateView wires the action bar and the ViewPager to its indicator, and initView fills the
 * tabs through initFragment. In the government case a guide image is shown first, and the tabs are
 * built 3000 ms later on mHandler. beforeDestroy clears that handler so the delayed build cannot
 * touch views that are gone. The government action bar can also add a launcher shortcut that
 * reopens this entry, after querying the launcher's favorites for one with the same title.
 */
package com.solrovel.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.adapter.CommonNavigationAdapter;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.NewsModel;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.ui.NewsChannelActivity;
import com.solrovel.view.SimpleToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BasePresenterFragment {
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_GOVERNMENT_OID = "government_oid";
	public static final String EXTRA_GOVERNMENT_GUID_PATH = "government_guid_path";
	public static final String EXTRA_FROM_PAGE = "from_page";

	public static final int FROM_PAGE_OTHERS = 0;
	public static final int FROM_PAGE_GOVENMENT_ACTIVITY = 1;

	public static final String CATEGORY_NEWS = "2";
	public static final String CATEGORY_GOVERNMENT = "1";

	/**
	 * Defaults to news, but initBundle overwrites it whenever arguments exist, even with null if
	 * the category key is absent; with null neither branch in initActionbar or initView runs.
	 */
	private String mCategory = CATEGORY_NEWS;
	private String mTitle = null;
	private String mGovernmentOid = null;
	private String mGovernmentGuidPath = null;
	/**
	 * Stays FROM_PAGE_OTHERS when the key is missing, because Bundle.getInt returns 0 for an
	 * absent key.
	 */
	private int mFromPage = FROM_PAGE_OTHERS;

	private TabPageIndicator mSlideTab = null;
	private ViewPager mFrameView = null;
	private CommonNavigationAdapter mNavigationAdapter = null;

	private View mNewsActionbarView = null;
	private View mGovernmentActionbarView = null;
	private ImageView mFilterView = null;
	private TextView mTitleView = null;
	private View mPersonalView = null;
	private View mShortcutView = null;

	private ImageView mGuidView = null;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * One drawable covers loading, empty URI and failure, so the guide view never stays blank;
	 * images are cached in memory and on disk, and EXIF orientation is applied.
	 */
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_welcome)
			.showImageForEmptyUri(R.drawable.bg_welcome).showImageOnFail(R.drawable.bg_welcome).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();
	private static final int REQUEST_CODE_CHANNEL = 10001;
	/**
	 * Created with the looper of the constructing thread, so the delayed tab build in initView
	 * runs on that thread and may update views there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 
	 * @param category
	 *            2:新闻
	 * @param title
	 * @return
	 */
	public static Bundle getBundle(String category, String title) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_TITLE, title);
		return bundle;
	}

	/**
	 * 
	 * @param category
	 *            1:政务/2:新闻
	 * @param title
	 * @param oid
	 * @param guidPath
	 * @param fromPage
	 * @return
	 */
	public static Bundle getBundle(String category, String title, String oid, String guidPath, int fromPage) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_TITLE, title);
		bundle.putString(EXTRA_GOVERNMENT_OID, oid);
		bundle.putString(EXTRA_GOVERNMENT_GUID_PATH, guidPath);
		bundle.putInt(EXTRA_FROM_PAGE, fromPage);
		return bundle;
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCategory = bundle.getString(EXTRA_CATEGORY);
			mTitle = bundle.getString(EXTRA_TITLE);
			mGovernmentOid = bundle.getString(EXTRA_GOVERNMENT_OID);
			mGovernmentGuidPath = bundle.getString(EXTRA_GOVERNMENT_GUID_PATH);
			// Category, title, oid and guide path come back as null when the shorter getBundle
			// overload was used.
			mFromPage = bundle.getInt(EXTRA_FROM_PAGE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment, container, false);

		initActionbar(view);

		mSlideTab = (TabPageIndicator) view.findViewById(R.id.tab_main_indicator);
		mFrameView = (ViewPager) view.findViewById(R.id.vp_main_frame);

		mNavigationAdapter = new CommonNavigationAdapter(getChildFragmentManager());
		mFrameView.setAdapter(mNavigationAdapter);
		mSlideTab.setViewPager(mFrameView);

		mGuidView = (ImageView) view.findViewById(R.id.iv_news_government_guid);

		initView();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Consuming every touch that reaches the root stops it from falling through to views laid
		// out behind this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	private void initView() {
		if (TextUtils.equals(mCategory, CATEGORY_NEWS)) {
			initFragment(getNewsTabContents());
		} else if (TextUtils.equals(mCategory, CATEGORY_GOVERNMENT)) {
			mGuidView.setVisibility(View.VISIBLE);
			// The guide path is turned into a full image URL by BizZW before display.
			mImageLoader.displayImage(BizZW.GetZWPicUrl(getActivity(), mGovernmentGuidPath), mGuidView, mImageOptions);
			// The guide image stays up for 3000 ms; only then is it hidden and the government tabs
			// are loaded and built.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mGuidView.setVisibility(View.GONE);
					initFragment(getGovernmentTabContents(mGovernmentOid));
				}
			}, 3000);
		}
	}

	private void initActionbar(View view) {
		if (TextUtils.equals(mCategory, CATEGORY_NEWS)) {
			mNewsActionbarView = view.findViewById(R.id.actionbar_news);
			mGovernmentActionbarView = view.findViewById(R.id.actionbar_government);
			mNewsActionbarView.setVisibility(View.VISIBLE);
			mGovernmentActionbarView.setVisibility(View.GONE);
			mFilterView = (ImageView) view.findViewById(R.id.iv_actionbar_news_filter);
			mTitleView = (TextView) view.findViewById(R.id.tv_actionbar_news_title);
			mPersonalView = view.findViewById(R.id.iv_actionbar_news_personal);

			mTitleView.setText(mTitle);

			// The result of the channel screen is handled in onActivityResult, where RESULT_OK
			// rebuilds the tabs.
			mFilterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(mFragment, NewsChannelActivity.class, null, REQUEST_CODE_CHANNEL);
				}
			});

			mPersonalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(mFragment, PersonalActivity.class, null);
				}
			});

		} else if (TextUtils.equals(mCategory, CATEGORY_GOVERNMENT)) {
			mNewsActionbarView = view.findViewById(R.id.actionbar_news);
			mGovernmentActionbarView = view.findViewById(R.id.actionbar_government);
			mNewsActionbarView.setVisibility(View.GONE);
			mGovernmentActionbarView.setVisibility(View.VISIBLE);
			mFilterView = (ImageView) view.findViewById(R.id.iv_actionbar_government_filter);
			mTitleView = (TextView) view.findViewById(R.id.tv_actionbar_government_title);
			mShortcutView = view.findViewById(R.id.tv_actionbar_government_shortcut);

			mTitleView.setText(mTitle);

			// When opened from the government activity there is nothing to go back to here, so the
			// back control is hidden.
			if (mFromPage == FROM_PAGE_GOVENMENT_ACTIVITY) {
				mFilterView.setVisibility(View.GONE);
			} else {
				mFilterView.setVisibility(View.VISIBLE);
				mFilterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaves this fragment by popping the host's back stack.
						mFragment.getFragmentManager().popBackStack();
					}
				});
			}

			mShortcutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The launcher lookup matches on title only, so a shortcut with the same name
					// counts as existing whatever its oid.
					if (!hasShortcut(getActivity(), mTitle)) {
						createShortcut(mTitle, mGovernmentOid, mGovernmentGuidPath);
						SimpleToast.showToast(getActivity(), getString(R.string.shortcut_created));
					} else {
						SimpleToast.showToast(getActivity(), getString(R.string.shortcut_already_created));
					}
				}
			});
		}
	}

	/**
	 * Builds the launcher install broadcast: the shortcut's name and icon, plus an inner intent
	 * with a custom action carrying GovernmentActivity's bundle (name, oid, guide path), so
	 * tapping the shortcut reopens this entry.
	 */
	private void createShortcut(String name, String government_oid, String guidPath) {
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Lets the launcher add the shortcut even if one with this name exists; the duplicate
		// check is done earlier by hasShortcut.
		shortcutIntent.putExtra("duplicate", true);

		Parcelable icon = Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.icon);
		Intent intent = new Intent("com.obribex.action.GOVERNMENT_SHORTCUT");
		intent.putExtras(GovernmentActivity.getBundle(name, government_oid, guidPath));

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// 发送广播,添加快捷方式
		getActivity().sendBroadcast(shortcutIntent);
	}

	/**
	 * Locates the launcher's settings provider through the permission that guards it, then queries
	 * its favorites table for rows titled name; at least one row means true. The cursor is closed
	 * on both paths.
	 */
	private boolean hasShortcut(Activity activity, String name) {
		boolean hasShortcut = false;
		String uri = "content://" + getAuthorityFromPermission(activity, "com.android.launcher.permission.READ_SETTINGS") + "/favorites?notify=true";
		ContentResolver resolver = activity.getContentResolver();

		Cursor cursor = resolver.query(Uri.parse(uri), new String[] { "title", "iconResource" }, "title=?", new String[] { name }, null);

		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			hasShortcut = true;
		} else if (cursor != null) {
			cursor.close();
		}

		return hasShortcut;
	}

	/**
	 * Walks every installed package's content providers and returns the authority of the first
	 * whose read or write permission equals permission. Read is checked before write within each
	 * provider, and the result is null when nothing matches or permission is null.
	 */
	private String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null)
			return null;

		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Turns each model into a tab title and a page: IsVote equal to "1" gives a SurveyFragment,
	 * and anything else a NewsFragment with the current category. For example, three models where
	 * only the second votes give titles of length 3 and pages [News, Survey, News].
	 */
	private void initFragment(ArrayList<NewsModel> result) {
		int length = result.size();
		String[] titles = new String[length];
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < length; i++) {
			NewsModel model = result.get(i);
			titles[i] = model.ModelName;

			if (TextUtils.equals("1", model.IsVote)) {
				SurveyFragment fragment = new SurveyFragment();
				fragment.setArguments(SurveyFragment.getBundle(model.ModelOid));
				fragments.add(fragment);
			} else {
				NewsFragment fragment = new NewsFragment();
				fragment.setArguments(NewsFragment.getBundle(mCategory, model.ModelOid));
				fragments.add(fragment);
			}
		}

		// The adapter receives titles and pages in the same order, so index i of each stays
		// paired.
		mNavigationAdapter.setData(titles, fragments);
		// The indicator is refreshed so its tabs match the new adapter data, and the pager returns
		// to the first page.
		mSlideTab.notifyDataSetChanged();
		mFrameView.setCurrentItem(0);
	}

	private ArrayList<NewsModel> getNewsTabContents() {
		// Fetches the news tab list according to the global login flag.
		return BizNews.getNewsModel(getActivity(), mBizGlobal.getIsLogin(), 1);
	}

	private ArrayList<NewsModel> getGovernmentTabContents(String governmentOid) {
		// Fetches the tab list for one government entry, again according to the login flag.
		return BizZW.getNewsModel(getActivity(), governmentOid, mBizGlobal.getIsLogin(), 1);
	}

	@Override
	protected void beforeDestroy() {
		// The delayed tab build must not run once this fragment has left its screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CHANNEL:
			if (resultCode == Activity.RESULT_OK) {
				// After a successful channel edit the tab list is fetched and built again from
				// scratch.
				initView();
			}
			break;
		default:
			break;
		}
	}
}
