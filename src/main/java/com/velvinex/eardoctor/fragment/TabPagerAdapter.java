/*
 * Pager adapter that is built by chaining add calls and then showIn. showIn sets the adapter on
 * the layout's ViewPager and links the TabLayout to it. Titles and fragments sit in two parallel
 * lists with matching indexes, so position n gives the nth title and the nth fragment.
 */
package com.velvinex.eardoctor.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velvinex.eardoctor.R;

import java.util.ArrayList;

/**
 * One page per tab, in the order added.
 */
class TabPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Always the same length as fragments, because add is the only method that changes either
	 * list.
	 */
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Returns this so calls chain. Add every page before showIn, because later changes are never
	 * announced to the pager.
	 */
	TabPagerAdapter add(String title, Fragment fragment) {
		titles.add(title);
		fragments.add(fragment);
		return this;
	}

	/**
	 * Shows these pages in the view's pager (layout fragment_tabs), with a tab each.
	 */
	void showIn(View view) {
		ViewPager viewpager = view.findViewById(R.id.viewpager);
		// The adapter is set first, so setupWithViewPager builds one tab per page from its titles.
		viewpager.setAdapter(this);
		((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewpager);
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the same stored instance each time; FragmentPagerAdapter asks only when it holds
		// no fragment for the position.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
