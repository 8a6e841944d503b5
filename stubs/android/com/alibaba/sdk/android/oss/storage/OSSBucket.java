/*
 * Stand-in for an Aliyun OSS bucket: a folder on this machine.
 */
package com.alibaba.sdk.android.oss.storage;

import java.io.File;

public class OSSBucket {
	final File folder;

	public OSSBucket(File folder) {
		this.folder = folder;
	}
}
