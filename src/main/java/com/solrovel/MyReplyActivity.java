/*
 * Shows the current user's reply page in a WebView. onCreate takes the user oid from the BizGlobal
 * application object, encrypts and URL-encodes it, gets the page URL from CmdHelper and passes it
 * to LoadUrl, which routes the spinner and the load through the shared handler. BackNum counts
 * in-page link navigations, so back actions step through them before the activity finishes.
 */
package com.solrovel;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.SymmetricMethod;

import java.net.URLEncoder;

public class MyReplyActivity extends BaseActivity{

	private WebView webView;
	private Handler handle;
	private ProgressDialog pd;
	private int BackNum=0;
	private String strUserOid;

	/**
	 * Back with BackNum above zero steps the WebView back and consumes the key; at zero the
	 * activity finishes and the key still reaches the default handling.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			if (BackNum > 0) {
				webView.goBack();
				BackNum = BackNum - 1;
				return true;
			} else {
				this.finish();
			}
		}
		return super.onKeyDown(KeyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreplylayout);
		initActionbar();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("信息读取中...，请稍候！");
		// Message 0 shows the loading spinner and message 1 closes it.
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
					switch(msg.what){
						case 0:
							pd.show();
							break;
						case 1:
							pd.dismiss();
							break;
					}
				}
				super.handleMessage(msg);
			}
		};

		webView = (WebView) findViewById(R.id.webView1);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					handle.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		strUserOid=((BizGlobal)getApplicationContext()).getUserOid();

		try {
			
			// URL-encoding lets characters of the encrypted oid that are special in URLs be placed
			// in the address.
			String encryptedUserOid = URLEncoder.encode(SymmetricMethod.encryptString(strUserOid));
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
					webView.loadUrl("file:///android_asset/Error.txt");
		
					Toast.makeText(MyReplyActivity.this, "很抱歉，目前无法加载! " , Toast.LENGTH_SHORT).show();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Each followed link adds one undo step, and returning false lets the WebView
					// load it itself. Example: after two taps BackNum is 2, so two back presses go
					// back and the third finishes.
					BackNum = BackNum + 1;
					return false;
				}
			});
			
			String strURL = CmdHelper.getMyReplyUrl(this,encryptedUserOid);
			LoadUrl(strURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initActionbar(){
		ActionBar actionbar = getActionBar();
		int flags = ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM;
		// 切换上述显示选项
		int change = actionbar.getDisplayOptions() ^ flags;
		// XOR flips each of the four masked bits, and passing flags as the mask leaves all other
		// options untouched; e.g. if only SHOW_TITLE was set, it is cleared and the other three
		// are set.
		actionbar.setDisplayOptions(change, flags);
		actionbar.setCustomView(R.layout.actionbar_news_normal);
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(getTitle());
		ImageView back = (ImageView) findViewById(R.id.iv_actionbar_back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				if (BackNum > 0) {
					webView.goBack();
					BackNum = BackNum - 1;
				} else {
					finish();
				}
			}
		});
		ImageView personal = (ImageView) findViewById(R.id.iv_actionbar_personal);
		personal.setVisibility(View.GONE);
	}

	/**
	 * Message 0 is queued ahead of the load runnable on the same handler, so the spinner appears
	 * before loadUrl starts.
	 */
	private void LoadUrl(final String url) {
		new Thread() {
			@Override
			public void run() {
				// The spinner and the page are requested through the handler, so both run on the
				// handler's (UI) thread rather than this one; a WebView is used on that thread only.
				handle.sendEmptyMessage(0);
				handle.post(new Runnable() {
					public void run() {
						webView.loadUrl(url);
					}
				});
			}
		}.start();
	}
}
