/*
 * Static helpers for the app's external-storage folder: locating and creating it, measuring and
 * deleting files recursively, formatting sizes, and writing bitmaps.
 */
package com.solrovel.helper;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

//文件帮助类
public class FileHelper {

	//应用在SD卡上的目录(以"/"结尾)，不存在时连同ImgTemp子目录一起创建
	public static String GetSavedCachePath() {
		String path = Environment.getExternalStorageDirectory().getPath() + "/solrovel/";
		// mkdirs also creates the parent folder. Its result is ignored, so a folder that already
		// exists is fine.
		new File(path + "ImgTemp/").mkdirs();
		return path;
	}

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	//文件或目录大小(字节)
	public static long getFileSize(File f) {
		if (!f.isDirectory()) return f.length();
		long size = 0;
		File[] files = f.listFiles();
		if (files != null) {
			// listFiles returns null on an I/O error, and that case counts as zero bytes.
			for (File child : files) size += getFileSize(child);
		}
		return size;
	}

	public static String FormatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) return size + "B";
		// Each step divides by the next power of 1024: 1536 gives "1.50K" and 1048576 gives
		// "1.00M".
		if (size < 1048576) return df.format(size / 1024d) + "K";
		if (size < 1073741824) return df.format(size / 1048576d) + "M";
		return df.format(size / 1073741824d) + "G";
	}

	//删除文件或整个目录
	public static void DeleteFile(File f) {
		// Children are deleted first because a directory can be deleted only once it is empty. For
		// a plain file listFiles returns null and the loop is skipped.
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) DeleteFile(child);
		}
		f.delete();
	}

	//以JPEG格式保存图片
	public static void SaveBitmap(File f, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		// Quality 100 keeps the most detail; JPEG drops any transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
	}
}
