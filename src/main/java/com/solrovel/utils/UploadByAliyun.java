/*
 * Uploads a local file or an in-memory bitmap to one fixed Alibaba Cloud OSS bucket, and builds
 * date-grouped random object names for such uploads. Both overloads resolve the shared OSS service
 * and bucket, take fileName as the object key, turn on MD5 checking and start a background upload.
 * The methods return at once, and results arrive later through the optional callbacks. On success
 * the callback gets the object key, on failure it gets null, and processCallback gets "sent/total"
 * progress strings.
 */
package com.solrovel.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.solrovel.presenter.BaseCallback;

import java.io.FileNotFoundException;
import java.util.UUID;

/**
 * 上传图片到阿里云
 */
public class UploadByAliyun {
    public static final String OSS_ACCESS_KEY = "YOUR_OSS_ACCESS_KEY";
    public static final String OSS_SECRET_KEY = "YOUR_OSS_SECRET_KEY";
    /**
     * Bucket that every upload in this class writes into; both overloads look it up by this name.
     */
    public static final String OSS_BUCKET = "football-hz";

    /**
     * 上传文件到阿里云
     * @param context
     * @param fileName  前面文件夹名称／文件名称
     * @param filepath  本地路径
     * @param fileType  类型text/txt 其他自定义
     * @param callback
     * @param processCallback
     */
    public static void uploadToAliyun(final Context context, final String fileName, String filepath
            , String fileType, final BaseCallback<String> callback, final BaseCallback<String> processCallback) {
        OSSService ossService = OSSServiceProvider.getService();
        OSSBucket ossBucket = ossService.getOssBucket(OSS_BUCKET);
        // fileName is the full object key inside the bucket, folder prefix included, such as the
        // value getFileName returns.
        final OSSFile file = ossService.getOssFile(ossBucket, fileName);
        // If the local file cannot be found, or the upload fails, callback gets null.
        try {
            // Here fileType is the content type stored with the object; this call is what can
            // throw FileNotFoundException for a missing local path.
            file.setUploadFilePath(filepath, fileType);
            file.enableUploadCheckMd5sum();
            // The upload runs asynchronously, so this method returns before any of the callbacks
            // below fire.
            file.uploadInBackground(new SaveCallback() {

                @Override
                public void onSuccess(String objectKey) {
                    LogUtils.printDebug(context, "onSuccess: " + objectKey);
                    if (null != callback) {
                        callback.execute(objectKey);
                    }
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                    if (null != processCallback) {
                        // Progress is passed on as text, not as numbers: 512 of 2048 bytes arrives
                        // as "512/2048", and a caller wanting a percentage must split and parse
                        // it.
                        processCallback.execute(String.valueOf(byteCount) + "/" + String.valueOf(totalSize));
                    }
                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    LogUtils.printDebug(context, "onFailure: " + objectKey);
                    if (null != callback) {
                        callback.execute(null);
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (null != callback) {
                callback.execute(null);
            }
        }
    }

    /**
     * 上传文件到阿里云
     * @param context
     * @param fileName  前面文件夹名称／文件名称
     * @param bitmap   图片转换为二进制文件
     * @param fileType  类型text/txt 其他自定义
     * @param callback
     * @param processCallback
     */
    public static void uploadToAliyun(final Context context, final String fileName, final Bitmap bitmap
            , String fileType, final BaseCallback<String> callback, final BaseCallback<String> processCallback) {
        OSSService ossService = OSSServiceProvider.getService();
        OSSBucket ossBucket = ossService.getOssBucket(OSS_BUCKET);
        final OSSData file = ossService.getOssData(ossBucket, fileName);
        // The bitmap is serialized to bytes up front, so this overload has no missing-file case
        // and needs no try block; failures reach the callback only through onFailure.
        file.setData(BitmapUtils.bitmapToByte(bitmap), fileType);
        file.enableUploadCheckMd5sum();
        file.uploadInBackground(new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                LogUtils.printDebug(context, "onSuccess: " + objectKey);
                if (null != callback) {
                    callback.execute(objectKey);
                }
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                if (null != processCallback) {
                    processCallback.execute(String.valueOf(byteCount) + "/" + String.valueOf(totalSize));
                }
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                LogUtils.printDebug(context, "onFailure: " + objectKey);
                if (null != callback) {
                    callback.execute(null);
                }
            }
        });
    }
       /**
        * Builds an object key of a yyyyMMdd folder for the current day, a slash, a random UUID and
        * ".png", so uploads group by day and keys from separate calls differ by their UUID.
        */
       public static String getFileName(){
           return DateFormatUtils.getFormatCurrentTime("yyyyMMdd") +
                   "/" + UUID.randomUUID() + ".png";
       }

}
