/*
 * Hosts profile editing as two swipeable pages with a tab strip: onCreate inflates the layout,
 * attaches a fragment pager adapter to the ViewPager, then binds the tab strip to it.
 */
package com.telvelin.ceversionf.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.telvelin.cecommon.BaseActivity;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.fragment.ChooseLoverConditionFragment;
import com.telvelin.ceversionf.activity.fragment.PersonalProfileFragment;

import me.xiaopan.psts.PagerSlidingTabStrip;

public class FEditMyProfileActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = FEditMyProfileActivity.class.getSimpleName();
	
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private EditProfilePagersAdapter pagersAdapter; // Pager adapter
	
	/**
	 * Adapter with the personal profile page and the lover condition page
	 */
	private class EditProfilePagersAdapter extends FragmentPagerAdapter {
		public EditProfilePagersAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int item) {
			// Index 0 is the personal profile page; any other index gives the lover condition
			// page, and a getCount of 2 limits that to index 1. Returning a new fragment each call
			// works because FragmentPagerAdapter asks only when it holds no fragment for that
			// position.
			return (item == 0) ? new PersonalProfileFragment() : new ChooseLoverConditionFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_edit_my_profile);
		
		tabStrip = (PagerSlidingTabStrip) $(R.id.f_activity_edit_profile_tabs_title);
		viewPager = (ViewPager) $(R.id.f_activity_edit_profile_pagers);
		pagersAdapter = new EditProfilePagersAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(pagersAdapter);
		tabStrip.setViewPager(viewPager);
	}
}
