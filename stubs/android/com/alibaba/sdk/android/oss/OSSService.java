/*
 * Stand-in for the Aliyun OSS service: objects are stored on this machine under
 * ROOT/&lt;bucket&gt;/&lt;key&gt;, ROOT being "oss" in the temp folder (the app's cache folder on a device).
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {
	public static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "oss");

	public OSSBucket getOssBucket(String name) {
		return new OSSBucket(new File(ROOT, name));
	}

	public OSSFile getOssFile(OSSBucket bucket, String key) {
		return new OSSFile(bucket, key);
	}

	public OSSData getOssData(OSSBucket bucket, String key) {
		return new OSSData(bucket, key);
	}
}
