/*
 * Header for the normal news list: a pager of top pictures with a title line and one indicator dot
 * per picture. createView must run first, since it inflates the layout, finds the views and
 * connects the adapter and page listener. bindView then loads a list, or hides the header when the
 * list is empty, and page changes go through updateView to refresh title and dots. Tapping a
 * picture turns its item into a news entity and opens the news detail activity for the stored
 * category.
 */
package com.solrovel.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.CommonPagerAdapter;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.main.NewsNormalActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * "普通新闻"部分头部广告部分
 */
public class NewsNormalHeaderWidget {
    private Activity mActivity = null;
    private LayoutInflater mInflater = null;
    private View mView = null;
    private View mContainer = null;
    private ViewPager mViewPager = null;
    private TextView mTitleView = null;
    private LinearLayout mIndicatorContainer = null;
    private TopAdapter mTopAdapter = null;
    /**
     * Category passed on to the detail screen each time a picture is tapped.
     */
    private String mCategory = null;
    private ImageLoader mImageLoader = ImageLoader.getInstance();   //这是单例
    /**
     * A missing URL, a failed load and a load in progress all show the same default icon, and
     * results are cached in memory and on disk.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.newsdefaulticon).showImageForEmptyUri(R.drawable.newsdefaulticon)
            .showImageOnFail(R.drawable.newsdefaulticon)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    public NewsNormalHeaderWidget(Activity activity, String category) {
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategory = category;
    }

    /**
     * 获取View
     * @param parent
     * @return
     */
    public View createView(ViewGroup parent)   {
        // With attachToRoot true, inflate returns parent rather than the new layout root, so mView
        // is the parent and the lookups below search all of it.
        mView = mInflater.inflate(R.layout.news_list_top_item, parent, true);
        mContainer = mView.findViewById(R.id.rl_news_list_top_container);
        mViewPager = (ViewPager) mView.findViewById(R.id.vp_news_list_top);
        mTitleView = (TextView) mView.findViewById(R.id.tv_news_list_top_title);
        mIndicatorContainer = (LinearLayout) mView.findViewById(R.id.ll_news_list_top_indicator_container);
        mTopAdapter = new TopAdapter();
        mViewPager.setAdapter(mTopAdapter);
        // Only page selection matters; each selected page updates title and dots.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return mView;
    }

    /**
     * 绑定数据
     * @param datas
     */
    public void bindView(ArrayList<TopPicNews> datas)  {
        // Null and empty lists both hide the whole header and return before the adapter is
        // touched, so it keeps whatever it held before.
        int count = (datas == null) ? 0: datas.size();
        if (count <= 0)  {
            mContainer.setVisibility(View.GONE);
            return;
        }  else  {
            mContainer.setVisibility(View.VISIBLE);
        }
        int index = 0;
        mTopAdapter.setDatas(datas);
        TopPicNews data = mTopAdapter.getData(index);
        // The title is set here directly instead of through onPageSelected, which the pager does
        // not send when the item is already current.
        mTitleView.setText(data.NewsTitle);
        mViewPager.setCurrentItem(index);
        // One picture needs no dots, so the row is just hidden.
        if (count == 1)  {
            mIndicatorContainer.setVisibility(View.GONE);
        }  else  {
            mIndicatorContainer.setVisibility(View.VISIBLE);
            // Old dots are cleared first so rebinding does not pile them up; three items give
            // three dots with the first one focused, matching page 0.
            mIndicatorContainer.removeAllViews();
            ImageView indicatorView = null;
            int resId = 0;
            for (int i = 0; i < count; i++)  {
                indicatorView = new ImageView(mActivity);
                mIndicatorContainer.addView(indicatorView);
                // Padding is in pixels, 10 on each side, which sets the gap between dots.
                indicatorView.setPadding(10, 0, 10, 0);
                resId = (i == index) ? R.drawable.indicator_focused : R.drawable.indicator;
                indicatorView.setImageResource(resId);
            }
        }
    }

    /**
     * 隐藏
     */
    public void hideView()  {
        mContainer.setVisibility(View.GONE);
    }

    /**
     * Dot position i stands for page i: selecting page 2 of 3 sets item 2's title, gives dot 2 the
     * focused drawable and the others the plain one. With no dots in the row it returns before
     * touching the title.
     */
    private void updateView(int index)  {
        int count = mIndicatorContainer.getChildCount();
        if (count <= 0)  {
            return;
        }
        TopPicNews data = mTopAdapter.getData(index);
        mTitleView.setText(data.NewsTitle);
        ImageView indicatorView = null;
        int resId = 0;
        for (int i = 0; i < count; i++)  {
            indicatorView = (ImageView) mIndicatorContainer.getChildAt(i);
            resId = (i == index) ? R.drawable.indicator_focused : R.drawable.indicator;
            indicatorView.setImageResource(resId);
        }
    }

    /**
     * 图片适配器
     */
    private class TopAdapter extends CommonPagerAdapter<TopPicNews>  {

        @Override
        public View instantiateItem(ViewGroup container, int index) {
            // Each page gets its own FIT_XY image, appended to the container; destroyItem removes
            // it again, so the container's children do not follow the page positions.
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            // mDatas is the list the adapter received in setDatas; data is final so the click
            // listener below keeps this page's item.
            final TopPicNews data = mDatas.get(index);
            mImageLoader.displayImage(data.NewsImgPath, imageView, mImageOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped item is converted on each click, and the detail screen gets it
                    // together with the header's category.
                    Bundle arg = NewsNormalActivity.getBundle(mCategory, convert(data));
                    BasePresenterActivity.startActivity(mActivity, NewsNormalActivity.class, arg);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            // object is the image view that instantiateItem returned for this page, so it is the
            // one removed.
            container.removeView((View) object);
        }

        // A new bind rebuilds every page, so no page keeps the picture and click of the old data.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * 转换成新闻实体
     * @param data
     * @return
     */
    private NewsEntity convert(TopPicNews data)  {
        // Copies only the fields the detail screen is given here, renaming some: NewsImgPath
        // becomes NewsImages and NewsDesc becomes NewsTopContent.
        NewsEntity result = new NewsEntity();
        result.NewsId = data.NewsId;
        result.NewsTitle = data.NewsTitle;
        result.NewsImages = data.NewsImgPath;
        result.NewsTopContent = data.NewsDesc;
        result.NewsPubTime = data.NewsPubTime;
        result.IsCanSay = data.IsCanSay;
        result.NewsModelType = data.NewsModelType;
        return result;
    }
}
