/*
 * State-saving pager adapter over a fixed fragment list given at construction. It keeps the
 * caller's list, so that list must stay as it is while the adapter is in use; a new channel set
 * goes into a new adapter.
 */
package com.solrovel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 新闻栏目Fragment适配器。栏目修改后会换新的适配器，旧页面随之移除，不会被复用
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> mFragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
