/*
 * Stand-in for an Aliyun OSS object uploaded from a local file.
 */
package com.alibaba.sdk.android.oss.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class OSSFile extends OSSObject {
	private File source;

	public OSSFile(OSSBucket bucket, String key) {
		super(bucket, key);
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		File file = new File(path);
		if (!file.isFile()) throw new FileNotFoundException(path);
		// contentType is ignored here, whereas the SDK sends it as the object's content type.
		source = file;
	}

	byte[] read() throws IOException {
		RandomAccessFile in = new RandomAccessFile(source, "r");
		try {
			byte[] data = new byte[(int) in.length()];
			in.readFully(data);
			return data;
		} finally {
			in.close();
		}
	}
}
