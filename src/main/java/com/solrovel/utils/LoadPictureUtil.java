/*
 * Handles picking an image from the gallery, taking a photo into a new file and cropping, all
 * through startActivityForResult on the given Activity. The host must forward its onActivityResult
 * here. Results come back through the path callback (gallery or camera Uri) and the bitmap
 * callback (cropped image). mPhotoFiles carries the photo file from startTakePhotoForResult to the
 * result, so one instance must live across that round trip.
 */
package com.solrovel.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.solrovel.R;
import com.solrovel.presenter.BaseCallback;
import com.solrovel.view.SimpleToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 选择图片 拍照 裁剪方法类
 * 
 */
public class LoadPictureUtil {

	private static final int ITEM_GALLERY = 0;
	private static final int ITEM_CAMERA = 1;
	/**
	 * Computed once when the class loads, from the external storage directory at that time.
	 */
	private static final String PHOTO_DIR = Environment
			.getExternalStorageDirectory() + "/DCIM/Camera";

	public static final int REQUEST_CODE_GALLERY = 20000;
	public static final int REQUEST_CODE_TAKE_PHOTO = 20001;
	public static final int REQUEST_CODE_CROP = 20002;

	private Activity mActivity = null;
	private DialogUtils mDialogUtils = null;
	/**
	 * Set before the camera is launched and read back by isTakePhoto and getTakePhotoUri. It is
	 * null when no file could be created.
	 */
	private File mPhotoFiles = null;

	private BaseCallback<Uri> mPathCallback = null;
	private BaseCallback<Bitmap> mBitmapCallback = null;

	public LoadPictureUtil(Activity activity) {
		mActivity = activity;
		mDialogUtils = new DialogUtils(activity);
	}

	public void setPathCallback(BaseCallback<Uri> callback) {
		mPathCallback = callback;
	}

	public void setBitmapCallback(BaseCallback<Bitmap> callback) {
		mBitmapCallback = callback;
	}

	/**
	 * 显示选择图片的对话框
	 * 
	 * @param title
	 */
	public void showSelectPicDialog(String title) {
		mDialogUtils.showListDialog(title, mActivity.getResources()
				.getStringArray(R.array.select_pic_list),
				new BaseCallback<Integer>() {
					@Override
					public void execute(Integer position) {
						// Positions follow the order of R.array.select_pic_list: 0 is the gallery
						// and 1 is the camera. Any other position does nothing.
						switch (position) {
						case ITEM_GALLERY:
							startGalleryForResult();
							break;
						case ITEM_CAMERA:
							startTakePhotoForResult();
							break;
						}
					}
				});
	}

	/**
	 * 到相册页面
	 */
	public void startGalleryForResult() {
		if (FileUtils.hasSdcard()) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
		} else {
			SimpleToast.showToast(mActivity,
					mActivity.getString(R.string.file_error_no_sdcard));
		}
	}

	/**
	 * 到拍照页面
	 */
	public void startTakePhotoForResult() {
		if (FileUtils.hasSdcard()) {
			// The camera writes into this file through EXTRA_OUTPUT, so the file must exist before
			// launch. If it is null, the take-photo error is shown instead.
			mPhotoFiles = createImageFile();
			if (mPhotoFiles != null) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mPhotoFiles));
				mActivity.startActivityForResult(intent,
						REQUEST_CODE_TAKE_PHOTO);
			} else {
				SimpleToast.showToast(mActivity,
						mActivity.getString(R.string.take_photo_error));
			}
		} else {
			SimpleToast.showToast(mActivity,
					mActivity.getString(R.string.file_error_no_sdcard));
		}
	}

	/**
	 * 开始剪切
	 * 
	 * @param uri
	 *            剪切的URI
	 */
	public void startCropForResult(Uri uri) {
		if (uri != null) {
			// Asks for a 1:1 crop scaled to 320x320 and returned inline under "data", which the
			// REQUEST_CODE_CROP branch reads. A null uri is ignored.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			intent.putExtra("return-data", true);
			mActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
		}
	}

	/**
	 * 是否拍了照片
	 * 
	 * @return
	 */
	public boolean isTakePhoto() {
		// The file is created empty before the camera starts, so only its existence is tested, not
		// its content.
		return !(mPhotoFiles == null || !mPhotoFiles.exists());
	}

	/**
	 * 获取拍照图片的URI
	 * 
	 * @return
	 */
	public Uri getTakePhotoUri() {
		return !(mPhotoFiles == null || !mPhotoFiles.exists()) ? Uri
				.fromFile(mPhotoFiles) : null;
	}

	/**
	 * 创建一个空文件
	 * 
	 * @return
	 */
	private File createImageFile() {
		File dir = new File(PHOTO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The quoted 'IMG' is literal text, giving a prefix of the form IMG_yyyyMMdd_HHmmss.
		// createTempFile appends a unique number and .jpg, and an IOException yields null.
		String timeStamp = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		File image = null;
		try {
			image = File.createTempFile(timeStamp, ".jpg", new File(PHOTO_DIR));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * 得到从相册所选图片的path
	 * 
	 * @param uri
	 * @return
	 */
	public String getPathFromGallery(Uri uri) {
		String path = null;
		if (uri != null) {
			// Looks up the DATA column for a content Uri. It returns null for a null uri, a null
			// cursor or an empty cursor.
			Cursor cursor = mActivity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 回调处理函数
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return true, 回调已处理；false，回调未处理
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isHandle = false;
		// 临时变量
		Bitmap bitmap = null;
		Uri uri = null;
		// Each of this class's request codes is reported as handled even when cancelled or empty,
		// so the caller can stop there. Other codes return false.
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			if (resultCode == Activity.RESULT_OK && data != null) {
				uri = data.getData();
				if (uri != null && mPathCallback != null) {
					mPathCallback.execute(uri);
				}
			}
			isHandle = true;
			break;
		case REQUEST_CODE_TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				uri = getTakePhotoUri();
				if (uri != null && mPathCallback != null) {
					mPathCallback.execute(uri);
				}
			}
			isHandle = true;
			break;
		case REQUEST_CODE_CROP:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {

					// Reads the inline bitmap asked for by return-data. Only a non-null bitmap
					// reaches mBitmapCallback.
					bitmap = extras.getParcelable("data");
					if (bitmap != null) {
						ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
						if (mBitmapCallback != null) {
							mBitmapCallback.execute(bitmap);
						}
					}
				}
			}
			isHandle = true;
			break;
		default:
			break;
		}
		return isHandle;
	}
	

}
