/*
 * Stand-in for an Aliyun OSS object uploaded from bytes in memory.
 */
package com.alibaba.sdk.android.oss.storage;

public class OSSData extends OSSObject {
	private byte[] data;

	public OSSData(OSSBucket bucket, String key) {
		super(bucket, key);
	}

	public void setData(byte[] data, String contentType) {
		// contentType is ignored here, whereas the SDK sends it with the object.
		this.data = data;
	}

	byte[] read() {
		return data;
	}
}
