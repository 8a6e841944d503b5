/*
 * Static bitmap helpers cover three jobs. They convert bitmaps to Base64 or byte arrays and back.
 * They write PNG files into an ImgTemp folder under FileHelper's cache path. They also decode a
 * downsampled, optionally recompressed bitmap from a file. The default-icon methods share that
 * folder: getDefaultIconUri rewrites the icon file first, then reports whether it exists.
 */
package com.solrovel.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.solrovel.R;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.GuidCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Encodes as JPEG at quality 100, then Base64 with DEFAULT flags, which inserts line breaks. A
	 * null bitmap yields null.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the ByteArrayOutputStream a second time has no effect, so the repeat close
			// after the try block is harmless.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// Returns null when the decoded bytes are not a readable image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static byte[] bitmapToByte(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static boolean isSDCardExist() {
		return TextUtils.equals(Environment.getExternalStorageState(),
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs only while external storage is mounted. Each call deletes and rewrites
	 * icon_default.png. IOExceptions are swallowed.
	 */
	public static void saveDefaultIcon(Resources res) {
		if (BitmapUtils.isSDCardExist()) {
			File file = new File(FileHelper.GetSavedCachePath() + "ImgTemp/");
			if (!file.exists() || !file.isDirectory()) {
				// mkdir creates only the final ImgTemp folder, so the cache path itself must
				// already exist.
				file.mkdir();
			}

			file = new File(FileHelper.GetSavedCachePath()
					+ "ImgTemp/icon_default.png");
			file.delete();

			try {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(res,
						R.drawable.icon);
				FileOutputStream fileOut = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
				fileOut.flush();
				fileOut.close();
			} catch (IOException e) {

			}
		}
	}

	public static String savePhoto(Bitmap scaleBitmap) {
		String path = FileHelper.GetSavedCachePath() + "ImgTemp/";
		File destDir = new File(path);
		destDir.mkdir();

		String fileName = null;
		GuidCreator g = new GuidCreator();
		// The file name is the GuidCreator string with dashes removed and upper-cased, plus
		// ".png". The returned path is built even if writing failed.
		String guid = g.toString().replace("-", "").toUpperCase();
		fileName = guid + ".png";

		File headphoto = new File(path, fileName);
		try {
			headphoto.createNewFile();

			FileOutputStream fOut = new FileOutputStream(headphoto);
			scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
		}

		return headphoto.toString();
	}

	/**
	 * Returns a plain filesystem path, or null when the icon file is absent.
	 */
	public static String getDefaultIconUri(Resources res) {
		saveDefaultIcon(res);
		File file = new File(FileHelper.GetSavedCachePath()
				+ "ImgTemp/icon_default.png");
		if (file.exists()) {
			return file.toString();
		} else {
			return null;
		}
	}

	/**
	 * wh holds {targetWidth, targetHeight}. A zero entry throws ArithmeticException in the
	 * division below.
	 */
	public static Bitmap createNewBitmapAndCompressByFile(String filePath,
			int[] wh) {
		File file = new File(filePath);
		long alloc_file_mem = file.length();
		int more = 100;
		// Picks JPEG quality from the file size. Up to 204800 bytes keeps 100 and skips
		// recompression, up to 1 MiB gives 90, and above that gives 85. A 500000-byte file
		// therefore gets 90.
		if (204800 < alloc_file_mem && alloc_file_mem <= 1024 * 1024) {
			more = 90;
		} else if (1024 * 1024 < alloc_file_mem) {
			more = 85;
		}

		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = false;
		BitmapFactory.decodeFile(filePath, options);

		int bmpheight = options.outHeight;
		int bmpWidth = options.outWidth;

		int scale = 1;
		// Integer division picks the larger shrink factor. For a 4000x3000 image with wh {800,
		// 600}, both give 5, so scale is 5. The decoder may round inSampleSize down to a power of
		// two.
		if ((bmpheight / wh[1]) > (bmpWidth / wh[0])) {
			scale = bmpheight / wh[1];
		} else {
			scale = bmpWidth / wh[0];
		}

		if (scale > 1) {
			options.inSampleSize = scale;
		}
		options.inJustDecodeBounds = false;

		try {
			FileInputStream in = new FileInputStream(file);
			try {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} catch (OutOfMemoryError e) {
				System.gc();
				bitmap = null;
			}
			in.close();
		} catch (IOException e) {
			// If opening or closing the stream fails, whatever bitmap holds so far is returned.
			return bitmap;
		}

		if (more != 100 && bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, more, baos);
			byte[] buf = baos.toByteArray();

			// The recompressed copy replaces the bitmap only when its JPEG bytes are smaller than
			// the original file.
			if (buf.length < alloc_file_mem) {
				bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
			}
		}

		return bitmap;
	}
}
