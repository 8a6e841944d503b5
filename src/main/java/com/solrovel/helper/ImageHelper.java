/*
 * Wraps ThumbnailUtils to scale a bitmap and crop it around its center to an exact size.
 */
package com.solrovel.helper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

//图片帮助类
public class ImageHelper {

	//缩放并居中裁剪为指定大小的缩略图
	public static Bitmap extractMiniThumb(Bitmap source, int width, int height) {
		return extractMiniThumb(source, width, height, false);
	}

	public static Bitmap extractMiniThumb(Bitmap source, int width, int height, boolean recycle) {
		// With recycle true the source bitmap is recycled, so the caller must not use it
		// afterwards.
		return ThumbnailUtils.extractThumbnail(source, width, height,
				recycle ? ThumbnailUtils.OPTIONS_RECYCLE_INPUT : 0);
	}
}
