/*
 * Shows a web page and, when the server grants it, a message bar that posts text or picture
 * replies about one news item. The item id, page URL, share image and title come from the launch
 * extras. requestAuthority decides whether the bar is visible; a text reply or an uploaded picture
 * URL both go through requestReply with a different post type. Picked pictures come back through
 * onActivityResult into LoadPictureUtil, whose path callback compresses and uploads the file,
 * sending progress strings to mProcessHandler for the progress dialog and posting the reply once
 * the upload returns a URL.
 */
package com.solrovel.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrovel.R;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BaseCallback;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.BitmapUtils;
import com.solrovel.utils.ConvertUtils;
import com.solrovel.utils.LoadPictureUtil;
import com.solrovel.utils.UploadByAliyun;
import com.solrovel.view.ExtendWebView;
import com.solrovel.view.SimpleToast;

import java.util.ArrayList;

public class NewsOnlineActivity extends BasePresenterActivity{
	private static final String TYPE_SEND_TEXT = "1";
	private static final String TYPE_SEND_MEDIA = "2";
	
	public static final String EXTRA_OID = "newsOid";
	public static final String EXTRA_IMAGE_URL = "newsImageUrl";
	public static final String EXTRA_URL = "newsUrl";
	public static final String EXTRA_MAIN_NAME = "newsTitle";

	private String mNewsOid = null;
	private String mNewsImageUrl = null;
	private String mNewsUrl = null;
	private String mNewsTitle = null;
	
	private ExtendWebView mWebView = null;
	private View mPublishView = null;
	private ImageView mIconView = null;
	private EditText mInputView = null;
	private View mSendView = null;
	
	public static final Bundle getBundle(String oid, String url, String imageUrl, String title){
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_OID, oid);
		bundle.putString(EXTRA_IMAGE_URL, imageUrl);
		bundle.putString(EXTRA_URL, url);
		bundle.putString(EXTRA_MAIN_NAME, title);
		return bundle;
	}
	
	@Override
	protected void initBundle() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			mNewsOid = bundle.getString(EXTRA_OID);
			mNewsImageUrl = bundle.getString(EXTRA_IMAGE_URL);
			mNewsUrl = bundle.getString(EXTRA_URL);
			mNewsTitle = bundle.getString(EXTRA_MAIN_NAME);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_online_activity);
		initView();
	}

	@Override
	protected void initView() {
		// Created before anything else because onActivityResult and the icon click both rely on
		// it.
		mLoadPictureUtil = new LoadPictureUtil(mActivity);
		mLoadPictureUtil.setPathCallback(new BaseCallback<Uri>() {
			@Override
			public void execute(Uri result) {
				String url = "";
				if (result.toString().startsWith("content")) {
					// content 地址需查询文件路径
					Cursor cursor = managedQuery(result, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// An empty query result ends the flow with no upload and no reply.
					if (!cursor.moveToFirst()) return;
					url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				} else {
					// file:/// 地址直接去掉前缀
					url = result.toString().replace("file:///", "");
				}
				
				// Decodes and recompresses the file via BitmapUtils, passing {540, 960} as its
				// size argument, before upload.
				final Bitmap bitmap = BitmapUtils.createNewBitmapAndCompressByFile(url,new int[]{540,960});
				// The first callback receives the uploaded file's URL, empty on failure; the
				// second receives progress text while uploading.
				UploadByAliyun.uploadToAliyun(mActivity, UploadByAliyun.getFileName(), bitmap, "image/*", new BaseCallback<String>() {
					@Override
					public void execute(String result) {
						if(TextUtils.isEmpty(result)){
							mProcessHandler.post(new Runnable() {
								@Override
								public void run() {
									SimpleToast.showToast(mActivity, getString(R.string.send_picture_failed));
								}
							});
						}else{
							// A successful upload is sent as a media reply whose content is the
							// returned URL.
							requestReply(TYPE_SEND_MEDIA, result);
						}
						// 回调在上传线程：关闭排在 mProcessHandler 的进度消息之后
						mProcessHandler.post(new Runnable() {
							@Override
							public void run() {
								mDialogUtils.closeProgressDialog();
							}
						});
					}
				}, new BaseCallback<String>() {

					@Override
					public void execute(String result) {
						// Wraps each progress string in a message so mProcessHandler applies it to
						// the dialog on its own looper.
						mProcessHandler.obtainMessage(0, result).sendToTarget();
					}
				});
			}
		});
		
		mWebView = (ExtendWebView) findViewById(R.id.wv_web_main);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            }  
		});
        mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {}
		});
        WebSettings webSettings = mWebView.getSettings();
        // Enables JavaScript for the loaded page; no bridge object is added.
        webSettings.setJavaScriptEnabled(true); 
        
        mPublishView = findViewById(R.id.ll_send_message_bar);
        mIconView = (ImageView) findViewById(R.id.iv_message_icon);
        mInputView = (EditText) findViewById(R.id.et_message_input);
        mSendView = findViewById(R.id.tv_message_send);
		
        // Hidden until the permission reply says otherwise, so users without permission never see
        // the bar.
        mPublishView.setVisibility(View.GONE);
        
		requestAuthority();
		
		mIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用图片选择器
				mLoadPictureUtil.showSelectPicDialog(getString(R.string.select_picture));
			}
		});
		
		mSendView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String replyMessage = mInputView.getText().toString();
				// Empty input shows an inline error and sends nothing.
				if(TextUtils.isEmpty(replyMessage)){
					mInputView.setError(getString(R.string.input_empty));
				}else{
					requestReply(TYPE_SEND_TEXT, replyMessage);
				}
			}
		});
        
		// The page loads after all views and listeners are set up.
		mWebView.loadUrl(mNewsUrl);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.news_online, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		int id = item.getItemId();
		// Only the share item is handled here; every other item goes to the superclass.
		if (id == R.id.action_share) {
			share();
			flag = true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
	private LoadPictureUtil mLoadPictureUtil = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the picture helper; whatever it returns, nothing else
		// happens here.
		if (mLoadPictureUtil.onActivityResult(requestCode, resultCode, data)) {
			
		}
	}
	
	@Override
	public boolean handleBackPressed() {
		// Consumes back while the WebView has history; returning false leaves the press to the
		// caller.
		if(mWebView.canGoBack()){
			mWebView.goBack();
			return true;
		}
		return false;
	}
	
	private void share(){
		// The same formatted text serves as both share title and share body.
		String text = getString(R.string.online_share,mNewsTitle);
		mBizGlobal.share(text, text, null, mNewsImageUrl, mNewsUrl);
	}
	
	private void requestAuthority(){
		mConnectHelper.requestData(getAuthorityRequest(), new ResponseCallback(){
			@Override
			public void onSuccess(String responseBody) {
				ResultEntity entity = mConnectHelper.getData(responseBody, ResultEntity.class);
				// A null parse result leaves the bar hidden as set in initView.
				if(entity!=null){
					mPublishView.setVisibility((ConvertUtils.isTrue(entity.ResultStr)?View.VISIBLE:View.GONE));
				}
			}
			@Override
			public void onFailure(ResponseFailure failure) {
				// Any request failure keeps the bar hidden.
				mPublishView.setVisibility(View.GONE);
			}
		});
	}
	
	private CmdEntity getAuthorityRequest(){
		// Carries no parameter list; the client and token ids are the whole request body.
		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = mBizGlobal.getClienId();
		cmd.TokenId = mBizGlobal.getTokenId();
		cmd.ShouldResult = true;
		cmd.CmdType = 2;
		cmd.CmdCode = 20019;
		return cmd;
	}
	
	private void requestReply(final String postType,final String postContent){
		mConnectHelper.requestData(getReplyRequest(postType,postContent), new ResponseCallback(){
			@Override
			public void onSuccess(String responseBody) {
				ResultEntity entity = mConnectHelper.getData(responseBody, ResultEntity.class);
				if(entity!=null){
					// Shows the server's result text, then clears the input; this also runs after
					// picture replies, where the input may hold unsent text.
					SimpleToast.showToast(mActivity, entity.ResultStr);

					mInputView.setText("");
				}
			}
			@Override
			public void onFailure(ResponseFailure failure) {
				// The failure description is shown and the typed text is kept.
				SimpleToast.showToast(mActivity, failure.getFailureDesc());
			}
		});
	}
	
	private CmdEntity getReplyRequest(String postType,String postContent){
		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = mBizGlobal.getClienId();
		cmd.TokenId = mBizGlobal.getTokenId();
		cmd.ShouldResult = true;
		cmd.CmdType = 2;
		cmd.CmdCode = 20020;
		cmd.ListParm = new ArrayList<PostParam>();
		// The news id, post type ("1" text, "2" media) and content each go as a separate parameter
		// with the same "A01" tag.
		cmd.ListParm.add(new PostParam("NewsOid",mNewsOid,"A01"));
		cmd.ListParm.add(new PostParam("PostType",postType,"A01"));
		cmd.ListParm.add(new PostParam("PostValue",postContent,"A01"));
		return cmd;
	}
    
    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs on
     * the main looper and can update the dialog.
     */
    private Handler mProcessHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mDialogUtils.setProgress((String) msg.obj);
		}
    };
}
