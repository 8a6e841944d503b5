/*
 * Displays one news article: the entity, category and push flag from the launch extras fill the
 * header views, and the article body loads into a pull-to-refresh WebView where each pull at the
 * bottom loads the next page. Praise and criticism counts come from requestPaise, sent with type
 * "1" on creation and "2" or "3" on taps, whose "praise,criticism" reply sets both counters. A
 * JavaScript bridge lets the page open a map, play a video or open linked news. Bridge calls only
 * act while the host of the current page, recorded in onPageStarted, matches the host of the last
 * URL built by loadWebView; both hosts are volatile fields shared with the bridge thread. Font
 * size, share, favourite and back navigation act on the same WebView and entity.
 */
package com.solrovel.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.ClientMapDh;
import com.solrovel.R;
import com.solrovel.VideoPlayerActivity;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.DateFormatUtils;
import com.solrovel.view.ExtendWebView;
import com.solrovel.view.SimpleToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class NewsNormalActivity extends BasePresenterActivity{
	
	public final static String EXTRA_CATEGORY = "category";
	public final static String EXTRA_NEWS_ENTITY = "newsEntity";
	public final static String EXTRA_IS_FROM_PUSH = "isFromPush";
	private String mCategory = null;
	private NewsEntity mNewsEntity = null;
	private boolean mIsFromPush= false;
	
	private TextView mTitleView = null;
	private TextView mSubtitleView = null;
	private TextView mFromView = null;
	private TextView mTimeView = null;
	private Button mBtnWriteComment = null;
	private TextView mCommentNumView = null;
	private TextView mPraiseView = null;
	private TextView mCriticismView = null;
	private ImageView mCollectionView = null;
	private ImageView mFontSizeView = null;
	private ImageView mShareView = null;
	
	private PullToRefreshWebView mWebView = null;
	private int mPage = 0;
	private volatile String mContentHost = null;
	private volatile String mPageHost = null;
	
	/**
	 * Omits the push flag, so initBundle's getBoolean falls back to false and loadWebView takes
	 * the non-push branch.
	 */
	public static Bundle getBundle(String category,NewsEntity entity){
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putSerializable(EXTRA_NEWS_ENTITY, entity);
		return bundle;
	}
	
	public static Bundle getBundle(String category,NewsEntity entity,boolean isFromPush){
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putSerializable(EXTRA_NEWS_ENTITY, entity);
		bundle.putBoolean(EXTRA_IS_FROM_PUSH, isFromPush);
		return bundle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_normal_activity);
		initView();
		// Reads mNewsEntity.NewsId, so the entity extra must be present before onCreate runs or
		// this throws.
		requestPaise("1");
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			mCategory = bundle.getString(EXTRA_CATEGORY);
			mNewsEntity = (NewsEntity) bundle.getSerializable(EXTRA_NEWS_ENTITY);
			mIsFromPush = bundle.getBoolean(EXTRA_IS_FROM_PUSH);
		}
	}

	@Override
	protected void initView() {
		mTitleView = (TextView) findViewById(R.id.tv_news_title);
		mSubtitleView = (TextView) findViewById(R.id.tv_news_subtitle);
		mFromView = (TextView) findViewById(R.id.tv_news_from);
		mTimeView = (TextView) findViewById(R.id.tv_news_time);
		mBtnWriteComment = (Button) findViewById(R.id.btn_news_write_comment);
		mCommentNumView = (TextView) findViewById(R.id.tv_news_comment);
		mPraiseView = (TextView) findViewById(R.id.tv_news_praise);
		mCriticismView = (TextView) findViewById(R.id.tv_news_criticism);
		mCollectionView = (ImageView) findViewById(R.id.iv_news_collection);
		mFontSizeView = (ImageView) findViewById(R.id.iv_news_font_size);
		mShareView = (ImageView) findViewById(R.id.iv_news_share);
		mWebView = (PullToRefreshWebView) findViewById(R.id.wv_news);
		
		mBtnWriteComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mPraiseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestPaise("2");
			}
		});
		
		mCriticismView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestPaise("3");
			}
		});
		
		mCollectionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collection();
			}
		});
		
		mFontSizeView.setOnClickListener(new View.OnClickListener() {
			// Dialog position maps straight to this array: 0 gives SMALLER, 1 NORMAL, 2 LARGER, so
			// the font string array must keep that order and length.
			final WebSettings.TextSize[] FONT_SIZE = { WebSettings.TextSize.SMALLER,WebSettings.TextSize.NORMAL,WebSettings.TextSize.LARGER };
			@Override
			public void onClick(View v) {
				DialogTool.createListDialog2(mActivity, 0, "更多操作", getResources().getStringArray(R.array.news_normal_font) , new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((ExtendWebView)mWebView.getRefreshableView()).getSettings().setTextSize(FONT_SIZE[which]);
						dialog.dismiss();
					}
				}).show();
			}
		});
		
		mShareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBizGlobal.share(mNewsEntity.NewsTitle, getString(R.string.news_share_text,mNewsEntity.NewsTitle,((ExtendWebView)mWebView.getRefreshableView()).getUrl()), null,mNewsEntity.NewsImgPath ,((ExtendWebView)mWebView.getRefreshableView()).getUrl());
			}
		});
		
		// Only pulling up at the bottom refreshes; the page counter is incremented first, so after
		// bindView loads page 0 the first pull loads page 1, the next page 2.
		mWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>(){
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				loadWebView(++mPage);
			}
		});
		
		mWebView.getRefreshableView().setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error swaps the page for the bundled error page inside the same view.
				view.loadUrl("file:///android_asset/error.html");
			}
			
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // Keeps every link inside this WebView rather than handing it to another app;
                // returning true tells WebView the load is handled here.
                view.loadUrl(url);  
                return true;  
            }  
			@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Host of the page now starting, compared with mContentHost by isContentPage so
                // bridge calls from other sites are ignored.
                mPageHost = url == null ? null : Uri.parse(url).getHost();
                super.onPageStarted(view, url, favicon);
            }
			@Override
            public void onPageFinished(WebView view, String url) {  
                // Ends the refresh spinner on every finished load, including the error page, so a
                // failed pull does not stay stuck.
                mWebView.onRefreshComplete();
            }
		});
		
		mWebView.getRefreshableView().setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {}
		});
		
		// Methods on this object are callable from page JavaScript under the given name; each one
		// first checks isContentPage and does nothing otherwise.
		mWebView.getRefreshableView().addJavascriptInterface(new Object(){
			
			@SuppressWarnings("unused")
			public void clickOnAndroid(double lati,double lont){
				if(!isContentPage())
					return;
				// Arguments are passed longitude first: lati 30.5 and lont 114.3 become
				// getBundle("114.3", "30.5").
				BasePresenterActivity.startActivity(mActivity, ClientMapDh.class, ClientMapDh.getBundle(String.valueOf(lont), String.valueOf(lati)));
			}
			
			@SuppressWarnings("unused")
			public void PlayVideo(String params){
				if(!isContentPage())
					return;
				// On Wi-Fi the player starts at once; on any other connection the user must
				// confirm first.
				if(isWifiConnect()){
					BasePresenterActivity.startActivity(mActivity, VideoPlayerActivity.class, VideoPlayerActivity.getBundle(params));
				}else{
					// Bridge calls come on WebView's own thread; the dialog is built on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showTipDialog(params);
						}
					});
				}
			}
			
			@SuppressWarnings("unused")
			public void doLink(String params1,String params2){
				if(!isContentPage())
					return;
				
				// "2" opens the special list built from the current article; any other value
				// treats params1 as an encrypted NewsEntity JSON and opens it in a new instance of
				// this activity with the same category.
				if(TextUtils.equals("2", params2))
					BasePresenterActivity.startActivity(mActivity, SpecialListActivity.class, SpecialListActivity.getBundle(mCategory,mNewsEntity.NewsId,mNewsEntity.NewsImgPath,mNewsEntity.NewsTitle));
				else
		    	try {
		    		BasePresenterActivity.startActivity(mActivity, NewsNormalActivity.class, NewsNormalActivity.getBundle(mCategory,JsonHelper.parseObject(SymmetricMethod.decryptString(params1), NewsEntity.class)));
				}catch (Exception e) {}
			}
		}, "ZgyWeb");
		
		WebSettings webSettings = mWebView.getRefreshableView().getSettings();  
        // With the wide viewport the page keeps its own layout width, and overview mode zooms it
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        
		// Called last so listeners, clients, the bridge and settings are all in place before the
		// first load.
		bindView();
	}

	@Override
	protected void bindView() {
		// Without an entity the header stays empty and nothing loads.
		if(mNewsEntity!=null){
			mTitleView.setText(mNewsEntity.NewsTitle);
			mSubtitleView.setText(mNewsEntity.NewsTopContent);
			mFromView.setText(mNewsEntity.NewsFrom);
			mTimeView.setText(DateFormatUtils.getFormatString(mActivity, mNewsEntity.NewsPubTime));
			
			// Resets paging so later pulls continue from page 1.
			mPage = 0;
			loadWebView(mPage);
		}
	}
	
	private void loadWebView(int page){
		// Push articles in category "1" use the news URL with the entity's model type in the
		// category slot; other push articles use the push URL, which ignores the page; normal
		// articles use the news URL with mCategory.
		String url = "";
		if(mIsFromPush){
			if(TextUtils.equals("1", mCategory)){
				url = CmdHelper.getNewsUrl(mActivity, mNewsEntity.NewsId, mNewsEntity.NewsModelType, page);
			}else{
				url = CmdHelper.getPushUrl(mActivity, mNewsEntity.NewsId);
			}
		}else{
			url = CmdHelper.getNewsUrl(mActivity, mNewsEntity.NewsId, mCategory, page);
		}
		// Set before loadUrl, so by the time the new page's onPageStarted fires the expected host
		// is already recorded.
		mContentHost = url == null ? null : Uri.parse(url).getHost();
		mWebView.getRefreshableView().loadUrl(url);
	}
	
	private boolean isContentPage(){
		// Each volatile field is read once into a local so both checks and the comparison use one
		// snapshot; false until both hosts are known.
		String pageHost = mPageHost;
		String contentHost = mContentHost;
		return pageHost != null && contentHost != null && pageHost.equalsIgnoreCase(contentHost);
	}
	
	@Override
	protected boolean handleBackPressed() {
		// Consumes back while the WebView has history; returning false leaves the press to the
		// caller.
		if(mWebView.getRefreshableView().canGoBack()){
			mWebView.getRefreshableView().goBack();
			return true;
		}
		return false;
	}
	
	private void collection(){
		// Saving needs a logged-in user; otherwise only a prompt is shown.
		if(mBizGlobal.getIsLogin()){
			try {
				
				String userOid = BizUser.GetUserInfo(mActivity).UserId;
				boolean flag = BizNews.SaveFavoriteNews(mActivity, mNewsEntity, userOid);
				
				// A false return from SaveFavoriteNews shows no toast at all, while an exception
				// shows the failure toast.
				if(flag)
					SimpleToast.showToast(mActivity, "收藏成功");
				
			}catch (Exception e) {
				SimpleToast.showToast(mActivity, "收藏失败");
			}
		}else{
			SimpleToast.showToast(mActivity, "请先登录，才能收藏新闻");
		}
	}
	
	private void requestPaise(final String praiseType){
		mConnectHelper.requestData(BizNews.UpdateNewsSupport(mActivity, mNewsEntity.NewsId, praiseType, mCategory), new ResponseCallback() {
			@Override
			public void onSuccess(String responseBody) {
				ResultEntity resultEntity = mConnectHelper.getData(responseBody, ResultEntity.class);
				
				int countPraise = 0;
				int countCriticism = 0;
				if(TextUtils.isEmpty(resultEntity.ResultStr)){
					// The inner if/else is the whole body of this if, so the initial type "1"
					// request shows no toast; later types show a category-dependent message.
					if(!"1".equals(praiseType))
					if(TextUtils.equals(mCategory, "1"))
						SimpleToast.showToast(mActivity, getString(R.string.update_later));
					else
						SimpleToast.showToast(mActivity, getString(R.string.sevice_exception));
				}else{
					// A reply of "12,3" gives 12 praises and 3 criticisms; an empty reply leaves
					// both at 0.
					String[] temp = resultEntity.ResultStr.split(",");
					countPraise = Integer.parseInt(temp[0]);
					countCriticism = Integer.parseInt(temp[1]);
				}
				
				mPraiseView.setText(getString(R.string.news_praise, countPraise));
				// Both counters use the same format string, differing only in the number.
				mCriticismView.setText(getString(R.string.news_praise, countCriticism));
			}
			
			// On failure the counters keep whatever text they had.
			@Override
			public void onFailure(ResponseFailure failure) {
				
			}
		});
	}
	
	/**
	 * True only when the Wi-Fi network info reports a connection, regardless of other networks.
	 */
	private boolean isWifiConnect(){
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		return mWifi.isConnected();
	}
	
	private void showTipDialog(final String params){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setMessage(R.string.network_not_wifi_tip);
		builder.setTitle(R.string.dialog_title);  
		// Confirming dismisses the dialog and starts the player with the same params the page
		// sent; cancelling only dismisses.
		builder.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BasePresenterActivity.startActivity(mActivity, VideoPlayerActivity.class, VideoPlayerActivity.getBundle(params));
			}
		});  
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});  
		builder.create().show();  
	}
	
}
