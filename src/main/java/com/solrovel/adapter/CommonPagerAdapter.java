/*
 * Base pager adapter whose pages are views that subclasses build from mDatas.
 */
package com.solrovel.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 通用的PagerAdapter，子类实现instantiateItem
 */
public abstract class CommonPagerAdapter<D> extends PagerAdapter {

	public ArrayList<D> mDatas = null;

	public void setDatas(ArrayList<D> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	public D getData(int position) {
		return mDatas.get(position);
	}

	@Override
	public int getCount() {
		// No data yet counts as zero pages.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A subclass's instantiateItem must return the page view itself, since pages are matched
		// to their keys by identity.
		return view == object;
	}

	// 页面默认留在容器中，子类按位置复用
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
