/*
 * Serves a list of LiveAnchorFragment pages to a ViewPager through FragmentPagerAdapter, returning
 * each fragment by index and the list size as the page count.
 */
package com.lantera.qinghua.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lantera.qinghua.ui.live.LiveAnchorFragment;
import com.lantera.qinghua.utils.LogUtils;

import java.util.List;

public class LiveAnchorPagerAdapter extends FragmentPagerAdapter {
	private List<LiveAnchorFragment> liveAnchorFragmentList;

	public LiveAnchorPagerAdapter(FragmentManager fragmentManager, List<LiveAnchorFragment> liveAnchorFragments) {
		super(fragmentManager);
		liveAnchorFragmentList = liveAnchorFragments;
	}
	
        public LiveAnchorPagerAdapter(FragmentManager fm) {
          super(fm);
        }

	@Override
	public Fragment getItem(int i) {
		return liveAnchorFragmentList.get(i);
	}

	@Override
	public int getCount() {
		return liveAnchorFragmentList.size();
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// Errors thrown by the base class while committing page fragments are logged at debug
		// level and swallowed. A pager update that hits a null reference, or a FragmentManager
		// already running transactions, therefore does not crash the screen.
		try {
			super.finishUpdate(container);
		} catch (NullPointerException nullPointerException) {
			LogUtils.d("AnchorPagerAdapter", "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
		}catch (IllegalStateException illegalStateException) {
			LogUtils.d("AnchorPagerAdapter", "FragmentManager is already executing transactions");
		}
	}
}
