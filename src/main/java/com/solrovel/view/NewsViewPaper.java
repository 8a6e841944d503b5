/*
 * ViewPager that never takes touches starting inside the top header band, so views in that band
 * get them instead.
 */
package com.solrovel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solrovel.R;

//(复写ViewPaper,解决TabHost,ViewPaper,ScrollView控件冲突问题)
public class NewsViewPaper extends ViewPager {

    public NewsViewPaper(Context context) {
        super(context);
    }

    public NewsViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The band height is read in pixels on every intercept; with a header of 200px, a touch at
        // y=150 returns false and is left to child views, while y=250 goes to normal pager
        // handling.
        float mTopViewHeight = getResources().getDimension(R.dimen.header_view_height);
        //判断触摸Y坐标，不是Top广告,将触摸事件拦截……
        if (ev.getY() < mTopViewHeight) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

}
