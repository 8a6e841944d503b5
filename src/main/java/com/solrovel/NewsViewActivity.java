/*
 * Opens an older-style news page. It reads the news entity from the intent as JSON, picks the
 * title and an optional picture, and loads the server page for the news or survey into a WebView.
 * List news whose entity NewsType is 2 is handed to ZTNewsActivity instead, and this screen
 * finishes at once, unless IsSurvey is set.
 */
package com.solrovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.biz.BizGlobal;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;

/**
 * 旧版新闻正文。NewsType "2"：列表新闻（ListNews，NewsEntity 的 JSON），专题新闻转到专题列表；
 * NewsType "3"：顶部图片新闻（TopicNews，TopPicNews 的 JSON），先显示图片。正文为服务器的新闻网页，
 * 调查栏目（IsSurvey）为调查网页。NewsModelType：1 政务，2 新闻
 */
public class NewsViewActivity extends Activity {

	/** showType 为投票的显示方式（文字/图片），正文相同 */
	public static void startActivity(Activity activity, String type, int modelType, String showType, String newsOid, NewsEntity entity) {
		// Only NewsOid, NewsType, NewsModelType and ListNews are sent. The entity travels as JSON
		// and is parsed back in onCreate.
		Intent intent = new Intent(activity, NewsViewActivity.class);
		intent.putExtra("NewsOid", newsOid);
		intent.putExtra("NewsType", type);
		intent.putExtra("NewsModelType", modelType);
		intent.putExtra("ListNews", JsonHelper.toJSON(entity));
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String newsOid = intent.getStringExtra("NewsOid");
		// 多数页面传 int，ZWDetailActivity 的图片新闻传字符串 "1"
		String modelType = String.valueOf(intent.getExtras().get("NewsModelType"));
		boolean isSurvey = intent.getBooleanExtra("IsSurvey", false);
		String title;
		String picPath = null;
		// Type 3 reads TopicNews, not ListNews. The caller must put that extra itself, since
		// startActivity here only fills ListNews.
		if ("3".equals(intent.getStringExtra("NewsType"))) {
			TopPicNews pic = JsonHelper.parseObject(intent.getStringExtra("TopicNews"), TopPicNews.class);
			title = pic.NewsTitle;
			picPath = pic.NewsImgPath;
		} else {
			NewsEntity news = JsonHelper.parseObject(intent.getStringExtra("ListNews"), NewsEntity.class);
			if ("2".equals(news.NewsType) && !isSurvey) {//专题新闻
				Intent ztIntent = new Intent(this, ZTNewsActivity.class);
				ztIntent.putExtra("ListNews", intent.getStringExtra("ListNews"));
				// The receiver gets an int again. NewsModelType must be present for forwarded
				// news, because parsing the string "null" throws.
				ztIntent.putExtra("NewsModelType", Integer.parseInt(modelType));
				startActivity(ztIntent);
				finish();
				return;
			}
			title = news.NewsTitle;
		}
		// The layout is set only after the forward check, so a forwarded page never inflates it.
		setContentView(R.layout.newsview);
		((TextView) findViewById(R.id.txtTitle)).setText(title);
		// The picture shows only for type 3 news, and only when the system config IsShowPic is
		// "1".
		if (picPath != null && "1".equals(((BizGlobal) getApplicationContext()).getSystemConfig().IsShowPic)) {
			ImageView imgPic = (ImageView) findViewById(R.id.imgPic);
			imgPic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(picPath, imgPic);
		}
		((WebView) findViewById(R.id.webView1)).loadUrl(isSurvey ? CmdHelper.getSurveyUrl(this, newsOid)
				: CmdHelper.getNewsUrl(this, newsOid, modelType));
	}
}
