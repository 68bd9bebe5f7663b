/*
 * Shows plan pages in a ViewPager paired with action bar tabs, and each page is a
 * BrowsePlansFragment built from its position. Tab and page selection are kept in step both ways:
 * picking a tab moves the pager, and swiping selects the matching tab. Start and stop are reported
 * to the analytics tracker, and the up button finishes the activity.
 */
package com.zenvovik.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.zenvovik.android.R;
import com.google.analytics.tracking.android.EasyTracker;

// Host of BrowsePlansFragment: one tab per plan type. Extras mobile, pre_post, plan_list; result price
public class BrowsePlansActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener,
		ActionBar.TabListener {
	private ViewPager viewpager;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_plans);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		viewpager = (ViewPager) findViewById(R.id.pager);
		viewpager.setAdapter(new PlansPagerAdapter(getSupportFragmentManager()));
		viewpager.setOnPageChangeListener(this);
		// Tabs come from the plan_sections string array while the adapter reports a fixed count of
		// 8, so tab positions line up with pages only while the array holds eight entries.
		for (String section : getResources().getStringArray(R.array.plan_sections)) {
			mActionBar.addTab(mActionBar.newTab().setText(section).setTabListener(this));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The resulting onTabSelected asks for the page that is already current, so the two
		// callbacks do not keep calling each other.
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewpager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * FragmentStatePagerAdapter can destroy the fragments of pages out of view and rebuild them
	 * later through getItem with the same section index.
	 */
	static class PlansPagerAdapter extends FragmentStatePagerAdapter {
		PlansPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int section) {
			return BrowsePlansFragment.newInstance(section);
		}

		@Override
		public int getCount() {
			return 8;
		}
	}
}
