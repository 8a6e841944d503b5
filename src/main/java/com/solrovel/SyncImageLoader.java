/*
 * Downloads images on background threads, caches them as files under the ImgTemp folder of the
 * cache path, and returns the resulting Drawable through a listener on the Handler's thread. The
 * public loadImage and loadImagezw each start one thread per request. That thread blocks while
 * loading is paused, then decides from firstLoad and the inclusive range set by setLoadLimit
 * whether to load, and calls the matching private loader. Those loaders call loadImageFromUrl and
 * post either a success or an error callback. lock, unlock and restore change shared volatile
 * flags that every pending thread reads, so a pause also affects threads already started.
 */
package com.solrovel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import com.solrovel.adapter.ZwMainAdapter;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.MD5;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SyncImageLoader<T>{
	
	/**
	 * Monitor that paused loader threads wait on; unlock wakes them through it.
	 */
	private Object lock=new Object();// 锁对象
	/**
	 * Cleared by lock and set by unlock or restore; it is read from worker threads and from posted
	 * callbacks, hence volatile.
	 */
	private volatile boolean mAllowLoad=true;// 设置应许加载
	/**
	 * While true, every request loads regardless of position; only lock clears it, so after a
	 * pause only positions inside the load limits load.
	 */
	private volatile boolean firstLoad=true;// 第一次加载
	/**
	 * Inclusive bounds on the positions allowed to load once firstLoad is false; both start at 0,
	 * so only position 0 passes before setLoadLimit is called.
	 */
	private int mStartLoadLimit=0; // 开始加载限制
	private int mStopLoadLimit=0;// 停止加载限制
	
	
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * this loader, and every callback runs there.
	 */
	final Handler handler=new Handler();
	

	
	public interface OnImageLoadListener<T>{
		void onImageLoad(Integer t, Drawable drawable, T vh);
		void onError(Integer t,T vh);
	}
	
	public interface OnImageLoadZWListener{
		void onImageLoadZW(Integer t, Drawable drawable, ZwMainAdapter.ImgTextWrapper vh);
		void onErrorZW(Integer t,ZwMainAdapter.ImgTextWrapper vh);
	}
	
	/*
	 * 设置加载限制
	 */
	public void setLoadLimit(int startLoadLimit,int stopLoadLimit){
		// An inverted range such as (8, 3) is ignored, and the previous limits stay.
		if(startLoadLimit>stopLoadLimit){
			return;
		}
		mStartLoadLimit=startLoadLimit;
		mStopLoadLimit=stopLoadLimit;
	}
	
	/*
	 * 刷新
	 */
	public void restore(){
		// Does not notify, so threads already blocked in wait are woken only by unlock.
		mAllowLoad=true;
		firstLoad=true;
	}
	
	/*
	 * 锁定程序不让加载
	 */
	public void lock(){
		// Threads that start afterwards block, and successful results posted but not yet run are
		// dropped.
		mAllowLoad=false;
		firstLoad=false;
	}
	
	/*
	 * 程序解锁
	 */
	public void unlock(){
		mAllowLoad=true;
		// The flag is set before notifying so that each woken thread sees true and leaves its wait
		// loop.
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	/*
	 * 下载的主函数
	 */
	public void loadImage(final Context context,final Integer t,final T vh,final String imageUrl,final OnImageLoadListener listener){
		final OnImageLoadListener mListener=listener;// 监听器
		final String mImageUrl=imageUrl;// 地址
		final Integer mt=t; 
		final T mvh=vh;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if(!mAllowLoad){// 如果不允许加载图片
					// The loop rechecks the flag after every wakeup, so the thread proceeds only
					// once unlock has run.
					synchronized (lock) {
						try {
							while(!mAllowLoad) lock.wait();
						} catch (InterruptedException e) {
							// After an interrupt the flag may still be false; then neither branch
							// below runs, and the request ends without any callback.
							e.printStackTrace();
						}
					}
				}
				
				// Example: after lock, unlock and setLoadLimit(3, 8), position 5 loads, while
				// position 10 is skipped silently.
				if(mAllowLoad&&firstLoad){// 如果允许加载第一次
					loadImage(context,mImageUrl, mt,mvh, mListener);
				}else if(mAllowLoad&&t<=mStopLoadLimit&&t>=mStartLoadLimit){
					loadImage(context,mImageUrl, mt,mvh, mListener);
				}
				
				
				
			}
		}).start();
	}
	
	/*
	 * 下载新闻图片主函数
	 */
	public void loadImagezw(final Context context,final Integer t,final ZwMainAdapter.ImgTextWrapper vh,final String imageUrl,final OnImageLoadZWListener listener){
		final OnImageLoadZWListener mListener=listener;// 监听器
		final String mImageUrl=imageUrl;// 地址
		final Integer mt=t; 
		final ZwMainAdapter.ImgTextWrapper mvh=vh;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if(!mAllowLoad){// 如果不允许加载图片
					synchronized (lock) {
						try {
							while(!mAllowLoad) lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				if(mAllowLoad&&firstLoad){// 如果允许加载第一次
					loadImagezw(context,mImageUrl, mt,mvh, mListener);
				}else if(mAllowLoad&&t<=mStopLoadLimit&&t>=mStartLoadLimit){
					loadImagezw(context,mImageUrl, mt,mvh, mListener);
				}
				
				
				
			}
		}).start();
	}
	
	/*
	 * 内部方法，负责调用InputStream流下载图片
	 */
	private void loadImage(final Context context,final String mImageUrl,final Integer mt,final T vh,final OnImageLoadListener mListener){
		try {
			final Drawable drawable=loadImageFromUrl(context,mImageUrl);

			
			// Posting makes the listener run on the handler's thread rather than on this worker
			// thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Checked again at delivery time: if lock was called in the meantime, the
					// decoded image is discarded.
					if(mAllowLoad){
						
						mListener.onImageLoad(mt,drawable,vh);
					}
					
				}
			});
			
		} catch (IOException e) {		
			// Errors are posted without checking mAllowLoad, so onError arrives even while loading
			// is paused.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onError(mt,vh);
				}
			});
			e.printStackTrace();
		}
	}
	
	/*
	 * 新闻图片下载
	 */
	private void loadImagezw(final Context context,final String mImageUrl,final Integer mt,final ZwMainAdapter.ImgTextWrapper vh,final OnImageLoadZWListener mListener){
		try {
			final Drawable drawable=loadImageFromUrl(context,mImageUrl);

			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(mAllowLoad){
						
						mListener.onImageLoadZW(mt,drawable,vh);
					}
					
				}
			});
			
		} catch (IOException e) {		
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					mListener.onErrorZW(mt,vh);
				}
			});
			e.printStackTrace();
		}
	}
	
	/*
	 * 图片下载
	 */
	public static Drawable loadImageFromUrl(Context context,String url) throws IOException{
		Drawable d=null;	

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The cache file name is MD5.getMD5 of the URL, so the same URL always maps to the
			// same file.
			File f=new File(FileHelper.GetSavedCachePath()+"ImgTemp/"+MD5.getMD5(url));// 生成文件的路径
			File dir=new File(FileHelper.GetSavedCachePath()+"ImgTemp/");
			if(!dir.exists()){
				// mkdir creates only the last directory, so this relies on the cache path itself
				// already existing.
				dir.mkdir();
			}
			if(!f.exists()){// 如果没有创建文件

				URL m=new URL(url);

				InputStream i=(InputStream)m.getContent();

				DataInputStream in = new DataInputStream(i);
				// The thread-id suffix keeps concurrent downloads of one URL from writing into the
				// same file, and the final name appears only after a complete download.
				File tmp=new File(f.getPath()+"."+Thread.currentThread().getId());// 先写临时文件，写完再改名
				FileOutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[1024];
				int byteread = 0; 
				try {
					while ((byteread = in.read(buffer)) != -1) {
						out.write(buffer, 0, byteread);
					}
				} catch (IOException e) {// 下载中断时不留下不完整的文件
					// The streams are closed and the partial temp file removed before rethrowing,
					// so the caller's catch posts onError.
					in.close();
					out.close();
					tmp.delete();
					throw e;
				}
				in.close();
				out.close();
				tmp.renameTo(f);


				// The second call finds the cached file and takes the decode branch below.
				return loadImageFromUrl(context,url);// 递归

			}else{// 如果创建了


				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
				// Purgeable, input-shareable bitmaps let older Android versions reclaim the pixel
				// memory.
				opts.inPurgeable=true;
				opts.inInputShareable=true;



				FileInputStream fis=new FileInputStream(f);
				try{
				d=new BitmapDrawable(BitmapFactory.decodeStream(fis,null,opts));
				}catch(OutOfMemoryError error){
					// On OutOfMemoryError, the bundled newsdefaulticon is returned in place of the
					// cached image.
					Resources res = context.getResources();      
					Bitmap bmp = BitmapFactory.decodeResource(res,R.drawable.newsdefaulticon);   
					d=new BitmapDrawable(bmp);
					
				}
				fis.close();

			}
		}else{
			// Without mounted external storage nothing is cached, and each call decodes straight
			// from the network stream.
			URL m=new URL(url);
			InputStream i=(InputStream)m.getContent();





			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
			opts.inPurgeable=true;
			opts.inInputShareable=true;
			try{
			
			d=new BitmapDrawable(BitmapFactory.decodeStream(i,null,opts));
			}catch(OutOfMemoryError error){
				Resources res = context.getResources();      
				Bitmap bmp = BitmapFactory.decodeResource(res,R.drawable.newsdefaulticon);   
				d=new BitmapDrawable(bmp);
				
			}
			i.close();
		}



		return d;



	}
	
	/*
	 * 图片下载
	 */
	public static Drawable loadImageFromUrl2(String url) throws IOException{
		Drawable d=null;	

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Uses the same cache scheme as loadImageFromUrl, but takes no Context and has no
			// out-of-memory fallback.
			File f=new File(FileHelper.GetSavedCachePath()+"ImgTemp/"+MD5.getMD5(url));// 生成文件的路径
			File dir=new File(FileHelper.GetSavedCachePath()+"ImgTemp/");
			if(!dir.exists()){
				dir.mkdir();
			}
			if(!f.exists()){// 如果没有创建文件

				URL m=new URL(url);

				InputStream i=(InputStream)m.getContent();

				DataInputStream in = new DataInputStream(i);
				File tmp=new File(f.getPath()+"."+Thread.currentThread().getId());// 先写临时文件，写完再改名
				FileOutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[1024];
				int byteread = 0; 
				try {
					while ((byteread = in.read(buffer)) != -1) {
						out.write(buffer, 0, byteread);
					}
				} catch (IOException e) {// 下载中断时不留下不完整的文件
					in.close();
					out.close();
					tmp.delete();
					throw e;
				}
				in.close();
				out.close();
				tmp.renameTo(f);

				Drawable.createFromStream(i, "src");

				// Recurses once the temp file has been renamed, returning the decoded cached copy.
				return loadImageFromUrl2(url);// 递归

			}else{// 如果创建了

				FileInputStream fis=new FileInputStream(f);
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
				opts.inPurgeable=true;
				opts.inInputShareable=true;
				d=new BitmapDrawable(BitmapFactory.decodeStream(fis,null,opts));
				fis.close();

			}
		}else{
			URL m=new URL(url);
			InputStream i=(InputStream)m.getContent();





			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
			opts.inPurgeable=true;
			opts.inInputShareable=true;
			d=new BitmapDrawable(BitmapFactory.decodeStream(i,null,opts));
			i.close();
		}



		return d;



	}
	
}
