/*
 * Background service that fetches the ad picture list, downloads each picture into the cache
 * directory and stores the local paths for the launch screen. All work runs on one new thread per
 * start. stopSelf is called at the end of that thread whether the fetch succeeded or not.
 */
package com.solrovel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.solrovel.biz.BizSystem;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.UpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告图片下载服务：取服务器的广告图片列表，下载到缓存目录，保存本地路径供启动页显示，完成后停止。
 */
public class DownAdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// This service is only started, never bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		new Thread() {
			public void run() {
				try {
					RealResultEntity objEntity = CmdHelper.GetResult(BizSystem.GetADPicsCmd(DownAdService.this), DownAdService.this);
					if (!objEntity.resultEntity.isError) {
						List<String> paths = new ArrayList<String>();
						// An empty reply still reaches SaveADPics with an empty list, which
						// replaces any saved paths.
						if (!TextUtils.isEmpty(objEntity.resultEntity.ResultStr)) {
							// ResultStr is a comma-separated list of picture urls.
							for (String url : objEntity.resultEntity.ResultStr.split(",")) {
								// The file name is the part of the url after the last slash, with
								// an ad_ prefix. A url ending in /pics/a.jpg is saved as ad_a.jpg,
								// so two urls with the same last part share one file.
								File file = new File(FileHelper.GetSavedCachePath(), "ad_" + url.substring(url.lastIndexOf('/') + 1));
								UpdateService.DownFile(url, file);
								paths.add(file.getPath());
							}
						}
						BizSystem.SaveADPics(DownAdService.this, paths);
					}
				} catch (Exception e) {
					// Any failed download lands here before SaveADPics runs, so the previously
					// saved paths stay as they were.
					e.printStackTrace();
				}
				stopSelf();
			}
		}.start();
	}
}
