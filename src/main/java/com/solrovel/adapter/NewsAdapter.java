/*
 * Binds NewsEntity items to news rows, picking one of two layouts for each item by its NewsType: a
 * three-picture strip for type 4 and a single icon with a summary for every other type. getView
 * reuses a recycled row only when its ViewHolder was built for the same type, and otherwise
 * inflates newsitemadapter again. Pictures are requested from SyncImageLoader along with the
 * holder and one of four listeners, and each listener fills its own slot or sets a default icon.
 * Single icons appear only when the application's system config in BizGlobal allows pictures.
 */
package com.solrovel.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.SyncImageLoader;
import com.solrovel.biz.BizGlobal;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	private ArrayList<View> views;
	HashMap<Integer ,View> lmap = new HashMap<Integer ,View>();
	private LinearLayout ll_point;// 数字点点容器
	private ArrayList<ImageView> imageViews;// 数字点点集合
	private TextView titleView;
	private Activity mActivity = null;
	private BizGlobal bizglobal = null;
	SyncImageLoader syncImageLoader;
	private List<NewsEntity> mNewsEntityList;
	private int ScreenWidth;
	private int NewActivityType;
	
	public NewsAdapter(Activity activity, List<NewsEntity> arrays,int newsType,int screenWidth) {
		mActivity = activity;
		syncImageLoader = new SyncImageLoader<NewsEntity>();
		// The application object is cast to BizGlobal, so the app has to use that class as its
		// Application or construction fails.
		bizglobal = (BizGlobal) mActivity.getApplicationContext();
		this.mNewsEntityList = arrays;
		NewActivityType = newsType;
		ScreenWidth = screenWidth;
	}

	public int getCount() {
		return mNewsEntityList == null ? 0 : mNewsEntityList.size();
	}

	public int getheadSize() {
		return imageViews == null ? 0 : imageViews.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 reports type 0 and every other row type 1. With a type count of 2, the list keeps
		// the first row's recycled views apart from the rest.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// 未找到时返回0
	private int getPageIndex(View view) {
		for (int i = 0; i < views.size(); i++) {
			if (view == views.get(i)) {
				return i;
			}
		}
		return 0;
	}
	
	private void draw_Point(int index) {
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setImageResource(R.drawable.indicator);
		}

		imageViews.get(index).setImageResource(R.drawable.indicator_focused);
	}

	private void draw_Text(int index) {
		if (mNewsEntityList != null && mNewsEntityList.size() > index)
			titleView.setText(mNewsEntityList.get(index).NewsTitle);
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must trigger the
	 * redraw.
	 */
	public void refreshData(List<NewsEntity> data) {
		mNewsEntityList = data;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout pic = null;
		LinearLayout span = null;
		// Any exception thrown while binding is caught below, and the row is returned filled only
		// as far as it got.
		try{
			ViewHolder holder = null;
			NewsEntity model = mNewsEntityList.get(position);
			// A recycled row carries the ViewHolder that was attached to it as its tag below.
			if(convertView!=null){
				holder = (ViewHolder)convertView.getTag();
			}
			try{
				// The two layouts fill different holder fields, so a recycled row is kept only
				// when its holder's NewsType matches. Example: a type 4 row recycled for a type 1
				// item is inflated again, because its holder has no iv or sItemInfo.
				if (convertView == null || !holder.NewsType.equals(model.NewsType)) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(
							mActivity).inflate(R.layout.newsitemadapter, null);
					pic = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
					span = (LinearLayout) convertView.findViewById(R.id.picNewsView);
					
					// Type 4 fills the picture strip and hides the single-icon area. All other
					// types do the reverse.
					if (model.NewsType.equals("4")) {
						holder.Image01 = (ImageView) span.findViewById(R.id.img01);
						holder.Image02 = (ImageView) span.findViewById(R.id.img02);
						holder.Image03 = (ImageView) span.findViewById(R.id.img03);
						holder.sItemTitle = (TextView) span.findViewById(R.id.sItemTitle);
											
						pic.setVisibility(View.GONE);
						span.setVisibility(View.VISIBLE);
					} 
					else {
						holder.iv = (ImageView) convertView.findViewById(R.id.sItemIcon);
						holder.sItemInfo = (TextView)convertView
								.findViewById(R.id.sItemInfo);
						holder.sItemTitle = (TextView) convertView.findViewById(R.id.sItemTitle);
						// Only type 2 looks up the type label, so textNewsType stays null in
						// holders built for other types, which the null check further down relies
						// on.
						if(model.NewsType.equals("2")){
							
							holder.textNewsType = (TextView) convertView.findViewById(R.id.textNewsType);
						}
						pic.setVisibility(View.VISIBLE);
						span.setVisibility(View.GONE);
					}
					holder.NewsType = model.NewsType;
					holder.NewsOid = model.NewsId;
					convertView.setTag(holder);
				} 
			}
			catch(Exception ex){
				// If building the row fails, convertView is handed back as it stands, without data
				// bound to it.
				return convertView;
			}
			
			// Assigned again so that the reuse path, where the holder came from the tag, also
			// records the current item.
			holder.NewsType = model.NewsType;
			holder.NewsOid = model.NewsId;
			holder.sItemTitle.setText(model.NewsTitle);
			if(model.NewsType.equals("4")){
				// NewsImages is comma-separated. Its first three entries fill the three image
				// slots in order; a slot with no entry gets an empty address and so the default icon.
				String[] newsImages = model.NewsImages.split(",");
				syncImageLoader.loadImage(mActivity,position, holder,newsImages[0], image01LoadListener);
				syncImageLoader.loadImage(mActivity,position, holder,newsImages.length > 1 ? newsImages[1] : "", image02LoadListener);
				syncImageLoader.loadImage(mActivity,position, holder,newsImages.length > 2 ? newsImages[2] : "", image03LoadListener);				
			}
			else{
				// The icon is shown only when the system config exists, its IsShowPic is "1", and
				// NewsImgPath is longer than 55 characters. In every other case the icon view is
				// hidden.
				if(bizglobal.getSystemConfig() != null && bizglobal.getSystemConfig().IsShowPic.equals("1")){
					if(model.NewsImgPath != null && model.NewsImgPath.length() > 55){
						holder.iv.setVisibility(View.VISIBLE);
						syncImageLoader.loadImage(mActivity,position, holder,model.NewsImgPath, imageLoadListener);
					}
					else{
						holder.iv.setVisibility(View.GONE);
					}
					
				}
				else{
					holder.iv.setVisibility(View.GONE);
				}
				
				holder.sItemInfo.setText(model.NewsTopContent);
				// textNewsType is shown for type 2 and hidden for others that happen to have it.
				if(model.NewsType.equals("2")){
					holder.textNewsType.setVisibility(View.VISIBLE);				
				}
				else if(holder.textNewsType != null){
					holder.textNewsType.setVisibility(View.GONE);
				}
			}
			
			holder.vType = 2;
			
			// When the screenWidth given to the constructor is above 1000, the title and summary
			// get fixed text sizes of 15 and 12.
			if(ScreenWidth > 1000){
				holder.sItemTitle.setTextSize(15f);
				holder.sItemInfo.setTextSize(12f);
			}
			
		}
		catch(Exception ex){
						
		}
		
		return convertView;
	}

	/**
	 * Single-icon listener: it sets the loaded drawable as the iv background, or the default news
	 * icon when loading fails, and ignores a null holder or slot.
	 */
	SyncImageLoader.OnImageLoadListener<ViewHolder> imageLoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable, ViewHolder holder) {
			if(holder != null && holder.iv != null){
				holder.iv.setBackgroundDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t, ViewHolder holder) {
			if(holder != null && holder.iv !=null){
				holder.iv.setBackgroundResource(R.drawable.newsdefaulticon);
			}
		}

	};
	
	/**
	 * Same as the single-icon listener but for Image01, so the loadImage call for the first strip
	 * picture must pass this one.
	 */
	SyncImageLoader.OnImageLoadListener<ViewHolder> image01LoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable, ViewHolder holder) {
			if(holder != null && holder.Image01 != null){
				holder.Image01.setBackgroundDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t, ViewHolder holder) {
			if(holder != null && holder.Image01 !=null){
				holder.Image01.setBackgroundResource(R.drawable.newsdefaulticon);
			}
		}

	};

	/**
	 * Fills Image02, the second strip slot.
	 */
	SyncImageLoader.OnImageLoadListener<ViewHolder> image02LoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable, ViewHolder holder) {
			if(holder != null && holder.Image02 != null){
				holder.Image02.setBackgroundDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t, ViewHolder holder) {
			if(holder != null && holder.Image02 !=null){
				holder.Image02.setBackgroundResource(R.drawable.newsdefaulticon);
			}
		}

	};
	
	/**
	 * Fills Image03, the third strip slot.
	 */
	SyncImageLoader.OnImageLoadListener<ViewHolder> image03LoadListener = new SyncImageLoader.OnImageLoadListener<ViewHolder>() {

		@Override
		public void onImageLoad(Integer t, Drawable drawable, ViewHolder holder) {
			if(holder != null && holder.Image03 != null){
				holder.Image03.setBackgroundDrawable(drawable);
			}
		}

		@Override
		public void onError(Integer t, ViewHolder holder) {
			if(holder != null && holder.Image03 !=null){
				holder.Image03.setBackgroundResource(R.drawable.newsdefaulticon);
			}
		}

	};
}
