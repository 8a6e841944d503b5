/*
 * Downloads the update package named by the DownFileUrl extra, appended to the server address kept
 * in BizGlobal, into the cache directory on a worker thread. It then posts back through handler to
 * either open the package installer or show a failure toast. Both outcomes end with stopSelf, so
 * each start runs one download.
 */
package com.solrovel.helper;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.solrovel.biz.BizGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新服务：把 DownFileUrl 指定的安装包（服务器上的相对地址）下载到缓存目录后打开安装界面，失败时提示，完成后停止。
 */
public class UpdateService extends Service {
	/**
	 * Built while the service is constructed on the main thread, so runnables posted from the
	 * download thread run there, where activities and toasts are started.
	 */
	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		final String downUrl = ((BizGlobal) getApplicationContext()).getServerIP() + intent.getStringExtra("DownFileUrl");
		// The file name is the text after the last '/' of the full URL; e.g. "…/apk/app.apk" saves
		// as "app.apk".
		final File file = new File(FileHelper.GetSavedCachePath(), downUrl.substring(downUrl.lastIndexOf('/') + 1));
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					DownFile(downUrl, file);
					ok = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				handler.post(new Runnable() {
					public void run() {
						if (done) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							Toast.makeText(UpdateService.this, "下载更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
						stopSelf();
					}
				});
			}
		}.start();
	}

	//下载文件到本地
	public static void DownFile(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
		out.close();
		in.close();
		conn.disconnect();
	}
}
