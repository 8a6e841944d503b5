/*
 * Header for special-topic news lists that shows a single image loaded from a URL. createView must
 * run before bindView, since it inflates the layout and finds the image view that bindView fills.
 */
package com.solrovel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrovel.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * "专题新闻"部分头部图片部分
 */
public class NewsSpecialHeaderWidget {
    private LayoutInflater mInflater = null;
    private View mView = null;
    private ImageView mImageView = null;
    private ImageLoader mImageLoader = ImageLoader.getInstance();   //这是单例
    /**
     * A null or empty URL, a failed load and a load in progress all show the default news icon,
     * and results are cached in memory and on disk.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.newsdefaulticon).showImageForEmptyUri(R.drawable.newsdefaulticon)
            .showImageOnFail(R.drawable.newsdefaulticon)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    public NewsSpecialHeaderWidget(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 获取View
     * @param parent
     * @return
     */
    public View createView(ViewGroup parent)   {
        // With attachToRoot true the returned view is parent itself, not the inflated root, and
        // the image view is looked up from there.
        mView = mInflater.inflate(R.layout.news_list_special_top_item, parent, true);
        mImageView = (ImageView) mView.findViewById(R.id.iv_news_list_special_top);
        return mView;
    }

    /**
     * 绑定数据
     * @param imageUrl  图片Url……
     */
    public void bindView(String imageUrl)  {
        // Each call replaces the current image; the loader fetches it off the main thread, so the
        // picture may appear after this returns.
        mImageLoader.displayImage(imageUrl, mImageView, mImageOptions);
    }
}
