/*
 * Backs a two-page pager whose pages are created once in the constructor: the recommend page at
 * index 0 and the nearby page at index 1. The adapter keeps typed references to both, so callers
 * can reach the same instances that getItem returns.
 */
package com.telvelin.ceversionf.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvelin.cecommon.BaseFragment;
import com.telvelin.ceversionf.activity.fragment.NearbyFragment;
import com.telvelin.ceversionf.activity.fragment.RecommendFragment;

public class MainFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The array length fixes the page count at two, because getCount returns it.
     */
    private BaseFragment[] fragments = new BaseFragment[2];
    private RecommendFragment recommendFragment;
    private NearbyFragment nearbyFragment;

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
        recommendFragment = new RecommendFragment();
        nearbyFragment = new NearbyFragment();
        fragments[0] = recommendFragment;
        fragments[1] = nearbyFragment;

    }

    @Override
    public Fragment getItem(int index) {
        // An index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
        return fragments[index];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }


    public RecommendFragment getRecommendFragment() {
        return recommendFragment;
    }

    public NearbyFragment getNearbyFragment() {
        return nearbyFragment;
    }
}
