/*
 * Pages a fixed list of fragments; the position indexes the fragment list and, when given, the
 * title list.
 */
package com.nornezo.hdvideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One fragment per page; titles may be null when the caller draws them itself.
 */
public class AssertListFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	private List<String> mTitles;

	public AssertListFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		mFragments = fragments;
		mTitles = titles;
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
		// When titles are given, the list must be at least as long as the fragment list, or the
		// later pages throw here.
		return mTitles == null ? null : mTitles.get(position);
	}
}
