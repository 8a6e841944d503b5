/*
 * Launch ad screen that shows each saved ad picture full screen for SHOW_TIME ms in turn, then
 * opens MainFrm. ShowNext and the next runnable drive the sequence through the handler, and index
 * is the only progress state.
 */
package com.solrovel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.solrovel.biz.BizSystem;

import java.util.List;

/**
 * 启动广告：依次显示本地保存的广告图片（DownAdService 下载），显示完后进入首页
 */
public class ShowPicsActivity extends Activity {
	private static final int SHOW_TIME = 2000;// 每张停留两秒
	private List<String> pics;
	private int index = 0;
	private ImageView imgAd;
	private final Handler handler = new Handler();
	private final Runnable next = new Runnable() {
		public void run() {
			ShowNext();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgAd = new ImageView(this);
		imgAd.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(imgAd);
		pics = BizSystem.GetADPics(this);
		ShowNext();
	}

	private void ShowNext() {
		// With an empty list this goes straight to MainFrm. Three pictures take about six seconds
		// before it opens.
		if (index < pics.size()) {
			// index advances before the next post, so each call shows a new picture. A file that
			// can't be decoded leaves the view blank for its turn.
			imgAd.setImageBitmap(BitmapFactory.decodeFile(pics.get(index++)));
			handler.postDelayed(next, SHOW_TIME);
		} else {
			startActivity(new Intent(this, MainFrm.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending ShowNext, so leaving early doesn't start MainFrm from a destroyed
		// screen.
		handler.removeCallbacks(next);
		super.onDestroy();
	}
}
