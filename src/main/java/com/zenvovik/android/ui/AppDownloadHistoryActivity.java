/*
 * Shows download history as two swipeable pages, each a FragmentDownloadHistory, tied to two
 * action bar tabs. Swiping a page selects the matching tab, and choosing a tab moves the pager, so
 * the two stay in step. The pager and its listener must exist before the tabs are added, because
 * adding the first tab already calls onTabSelected. Analytics tracking follows the activity's
 * visible lifetime. When the launching intent carries a non-empty "message" extra, that text is
 * shown once in a dialog.
 */
package com.zenvovik.android.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.ActionBar.TabListener;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zenvovik.android.R;
import com.zenvovik.android.util.CommonUtilities;
import com.google.analytics.tracking.android.EasyTracker;

public class AppDownloadHistoryActivity extends ActionBarActivity implements
		OnPageChangeListener, TabListener {
	private final String TAG = "ZenvoVik_" + AppDownloadHistoryActivity.class.getSimpleName();
	public ActionBar mActionBar;
	private Tab tabToday, tabAllTime;
	public ViewPager viewpager;
	public FragmentManager fragmentmanager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_history);
		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		if (CommonUtilities.isTablet(this)) {
			CommonUtilities.setHasEmbeddedTabs(mActionBar, false);
		}
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		fragmentmanager = this.getSupportFragmentManager();
		// With only two pages, this limit keeps both fragments built, so switching tabs does not
		// recreate either one.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setAdapter(new TabsPagerAdapter(fragmentmanager));
		viewpager.setOnPageChangeListener(this);
		tabToday = mActionBar.newTab().setText(getString(R.string.today))
				.setTabListener(this);
		tabAllTime = mActionBar.newTab().setText(getString(R.string.all_time))
				.setTabListener(this);

		// Adding the first tab selects it, which calls onTabSelected and uses viewpager. That is
		// why the pager is set up above before any tab is added.
		mActionBar.addTab(tabToday);
		mActionBar.addTab(tabAllTime);
		// Only a non-empty message opens the dialog. The title extra may be null, and the dialog
		// is then shown without a title.
		String msg=getIntent().getStringExtra("message");
		String title=getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(msg)){
			showAlertMessage(title,msg);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			
			// The Up button only finishes this activity, returning to whatever activity lies below
			// it in the back stack.
			this.finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop, so tracking covers only the
		// time the activity is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	class TabsPagerAdapter extends FragmentStatePagerAdapter {
		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Page positions are shifted by one: page 0 (Today) passes 1 and page 1 (All time)
			// passes 2 to the fragment.
			return FragmentDownloadHistory.newInstance(index + 1);
		}

		@Override
		public int getCount() {
			// This count must match the two tabs added in onCreate, because tab position and page
			// position are used as the same number.
			return 2;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab here calls onTabSelected, which then points the pager at the page it
		// already shows.
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// The tab's position is used directly as the page index, which relies on tabs being added
		// in page order.
		viewpager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {

	}
	/**
	 * Any exception while building or showing the dialog is swallowed, so a failed alert never
	 * interrupts the activity. The "Ok" button has no listener and simply closes the dialog.
	 */
	private void showAlertMessage(String title, String msg) {
		try {
			new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
					.setPositiveButton("Ok", null).show();

		} catch (Exception e) {
		}
	}
}
