/*
 * Serves a pager with one detail page per member, built on demand from a growing member list.
 * addData appends members to that list, getCount reports its size and getItem wraps the member at
 * a position in a new LoveItemDetailFragment. The LoveFragment given at construction is handed to
 * every page.
 */
package com.telvelin.ceversionf.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.telvelin.cecommon.data.Member;
import com.telvelin.ceversionf.activity.fragment.LoveFragment;
import com.telvelin.ceversionf.activity.fragment.LoveItemDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class LoveItemDetailAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = LoveItemDetailAdapter.class.getSimpleName();
    private List<Member> memberList = new ArrayList<Member>();
    private LoveFragment loveFragment;

    /**
     * With this constructor loveFragment stays null, so every page is built with a null
     * LoveFragment.
     */
    public LoveItemDetailAdapter(FragmentManager fm) {
        super(fm);

    }

    public LoveItemDetailAdapter(FragmentManager fm, LoveFragment loveFragment) {
        super(fm);
        this.loveFragment = loveFragment;

    }

	/**
	 * Appends to the end of the existing list without notifying the pager, so the new pages show
	 * only after the pager is told the data changed.
	 */
	public void addData(List<Member> memberList, boolean isReset) {
		this.memberList.addAll(memberList);
        Log.d(TAG, "adapter memberListCount : " + memberList.size());
        Log.d(TAG, "adapter this.memberListCount : " + this.memberList.size());
	}


    @Override
    public Fragment getItem(int position) {
        // The position must lie in 0 to getCount()-1, or the list lookup throws.
        return LoveItemDetailFragment.init(memberList.get(position), loveFragment);
    }


    @Override
    public int getCount() {
        return memberList.size();
    }

}
