/*
 * Pager adapter for the navigation tabs that gives TabPageIndicator a title per page. setData
 * swaps both arrays and notifies. getItemId and getItemPosition together make the pager drop all
 * old pages and create the new ones, rather than reuse fragments cached under the same positions.
 */
package com.solrovel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 导航栏Fragment适配器，标题供TabPageIndicator显示。setData可重复调用，换上的是新的一组页面
 */
public class CommonNavigationAdapter extends FragmentPagerAdapter {

	private String[] mTitles = new String[0];
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public CommonNavigationAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setData(String[] titles, ArrayList<Fragment> fragments) {
		// titles must have at least as many entries as fragments, since getPageTitle indexes it by
		// page position.
		mTitles = titles;
		mFragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	// 每个Fragment对象一个id，换数据后旧页面不会被复用
	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter tags cached fragments by this id, so a new fragment object gets a
		// new tag even at the same position.
		return System.identityHashCode(mFragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// Every existing page is treated as removed on each notify.
		return POSITION_NONE;
	}
}
