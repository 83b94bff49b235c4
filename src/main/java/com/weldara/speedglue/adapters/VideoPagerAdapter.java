/*
 * Supplies one swipeable page per PageType, each a VideoCategoryFragment created for that type, so
 * the page count equals the enum's size.
 */
package com.weldara.speedglue.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldara.speedglue.fragments.VideoCategoryFragment;

public class VideoPagerAdapter extends FragmentStatePagerAdapter {

	public enum PageType {
		TODAY, LAST_WEEK, ALL
	}

	private int _pageCount = PageType.values().length;

	public VideoPagerAdapter(Context ctx, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {

		PageType[] pages = PageType.values();

		// Position follows enum order: 0 is TODAY, 1 is LAST_WEEK and 2 is ALL; any other position
		// throws.
		PageType pageTypeSelected = pages[position];

		return VideoCategoryFragment.newInstance(pageTypeSelected);
	}

	@Override
	public int getCount() {
		return _pageCount;
	}

	private void getVideosForPageType(PageType pageTypeSelected) {
	}
}
