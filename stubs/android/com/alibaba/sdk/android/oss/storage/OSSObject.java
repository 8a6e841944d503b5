/*
 * Stand-in upload shared by OSSFile and OSSData: on a background thread it writes the bytes to
 * &lt;bucket folder&gt;/&lt;key&gt;, reporting progress, then success or failure, through the callback.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

abstract class OSSObject {
	private static final int CHUNK = 8192;
	private final OSSBucket bucket;
	private final String key;

	OSSObject(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	abstract byte[] read() throws IOException;

	/** The local copy is written as read, so there is nothing further to check. */
	public void enableUploadCheckMd5sum() {
	}

	public void uploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] data = read();
					File target = new File(bucket.folder, key);
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						for (int done = 0; done < data.length; ) {
							int n = Math.min(CHUNK, data.length - done);
							out.write(data, done, n);
							done += n;
							callback.onProgress(key, done, data.length);
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					callback.onFailure(key, new OSSException(e));
					return;
				}
				callback.onSuccess(key);
			}
		}).start();
	}
}
