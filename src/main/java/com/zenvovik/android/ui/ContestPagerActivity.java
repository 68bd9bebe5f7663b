/*
 * Shows one contest as three pages built by FragmentPrevContest, FragmentCurrentContest and
 * FragmentNextContest. The pages are kept in step with three action-bar tabs. Choosing a tab moves
 * the ViewPager, and swiping a page selects the matching tab. The type extra picks the hourly
 * title when it is 0 and the daily title otherwise. The position extra, default 1, picks the
 * opening page, and a non-empty message extra is shown in an alert.
 */
package com.zenvovik.android.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zenvovik.android.R;
import com.zenvovik.android.util.CommonUtilities;
import com.google.analytics.tracking.android.EasyTracker;

public class ContestPagerActivity extends ActionBarActivity implements
		ViewPager.OnPageChangeListener, ActionBar.TabListener {

	private final String TAG = "ZenvoVik_"+ContestPagerActivity.class.getSimpleName();
	private ViewPager viewpager;
	private FragmentManager fragmentmanager;
	/**
	 * 0 selects the hourly title, and any other value selects the daily one. The same value is
	 * passed to every page fragment.
	 */
	private int which_contest=0;
	private ActionBar mActionBar;
	private ActionBar.Tab tabPrev, tabCurrent, tabNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903098);        
		which_contest = getIntent().getIntExtra("type", 0);
		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			if(which_contest==0)
				actionBar.setTitle("Hourly Contest");
			else {
				actionBar.setTitle("Daily Contest");
			}
		}
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// On tablets the tabs are shown apart from the action bar rather than embedded in it.
		if (CommonUtilities.isTablet(ContestPagerActivity.this)) {
			CommonUtilities.setHasEmbeddedTabs(mActionBar, false);
		}
		viewpager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 on each side covers both neighbours of any page, so all three contest pages
		// stay created.
		viewpager.setOffscreenPageLimit(3);
		fragmentmanager = getSupportFragmentManager();
		TabsPagerAdapter adapter = new TabsPagerAdapter(fragmentmanager, which_contest);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(this);
		tabPrev = mActionBar.newTab()
				.setText(getString(2131099834))
				.setTabListener(this);
		tabCurrent = mActionBar.newTab()
				.setText(getString(2131099780))
				.setTabListener(this);
		tabNext = mActionBar.newTab()
				.setText(getString(2131099813))
				.setTabListener(this);
		// Tabs and pages are linked only by index, so the tab order must match the adapter's
		// indexes 0, 1 and 2.
		mActionBar.addTab(tabPrev);
		mActionBar.addTab(tabCurrent);
		mActionBar.addTab(tabNext);
		int position = getIntent().getIntExtra("position", 1);
		// Selecting the tab fires onTabSelected, which moves the pager to the same index. The
		// default of 1 opens the middle page.
		mActionBar.setSelectedNavigationItem(position);

		String msg = getIntent().getStringExtra("message");
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(msg))
			showAlertMessage(title, msg);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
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
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		// Copies a swipe onto the tabs. The onTabSelected call that follows sets the pager to the
		// page it already shows, so the back-and-forth stops there.
		mActionBar.setSelectedNavigationItem(position);

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewpager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Shows a dialog with one button. Any exception while building or showing it is swallowed, so
	 * a failed dialog does not stop the activity.
	 */
	private void showAlertMessage(String title, String msg) {
		try {
			new AlertDialog.Builder(ContestPagerActivity.this)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton("Ok", null)
			.show();
		} catch (Exception e) {
		}
	}


	/**
	 * Creates the three page fragments on demand, each given the contest type.
	 * FragmentStatePagerAdapter may destroy and recreate them as the user moves between pages.
	 */
	static class TabsPagerAdapter extends FragmentStatePagerAdapter {

		int which_contest;
		public TabsPagerAdapter(FragmentManager fm, int which_contest) {
			super(fm);
			this.which_contest = which_contest;
		}

		@Override
		public Fragment getItem(int idx) {
			// Any index outside 0 to 2 gives null. getCount returns 3, which keeps the pager
			// inside that range.
			Fragment frag = null;
			switch (idx) {
			case 0:
				frag = FragmentPrevContest.newInstance(which_contest);
				break;
			case 1:
				frag = FragmentCurrentContest.newInstance(which_contest);
				break;
			case 2:
				frag = FragmentNextContest.newInstance(which_contest);
				break;
			default:
				break;
			}
			return frag;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}
}
