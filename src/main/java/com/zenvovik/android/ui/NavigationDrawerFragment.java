package com.zenvovik.android.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvovik.android.R;
import com.zenvovik.android.util.PrefHelper;
import com.freshdesk.mobihelp.Mobihelp;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer list fragment. Selections go to the host activity, which must implement
 * NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	private NavigationDrawerCallbacks mCallbacks;

	ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerListView;

	private View mFragmentContainerView;

	/**
	 * -1 means no item selected. The value is saved and restored across recreation.
	 */
	private int mCurrentSelectedPosition = -1;

	private boolean mFromSavedInstanceState;

	boolean mUserLearnedDrawer;

	CustomDrawerAdapter adapter;
	List<DrawerItem> dataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to true, so unless false was stored, the drawer-opened handler never writes
		// this flag.
		mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, true);

		if (savedInstanceState != null) {
			// Marks a restore so setUp can tell a recreated fragment from a first launch.
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}

		// Select either the default item or the last selected item.
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		@SuppressWarnings("unused")
		PrefHelper prefHelper = new PrefHelper(getActivity());

		dataList = new ArrayList<DrawerItem>();
		dataList.add(new DrawerItem(getResources().getString(R.string.main), R.drawable.main_icon_active));

		// The feedback row is index 1 and shows the unread count. Callers of notifyDatasetChanged
		// must use that index to update it.
		int unreadMsg = Mobihelp.getUnreadCount(getActivity());
		dataList.add(new DrawerItem(getResources().getString(R.string.feedback), R.drawable.feedback_active, unreadMsg));
		dataList.add(new DrawerItem(getResources().getString(R.string.invite), R.drawable.contest_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.contest), R.drawable.contest_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.wallet_history), R.drawable.cash_history_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.download_history), R.drawable.download_history_active));
		dataList.add(new DrawerItem(getResources().getString(R.string.settings), R.drawable.setting_active));
		
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				selectItem(position);
			}
		});

		adapter = new CustomDrawerAdapter(getActivity(), R.layout.drawer_list_item, dataList);
		mDrawerListView.setAdapter(adapter);
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView))
			mDrawerLayout.closeDrawers();
	}

	public void openDrawer() {
		if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(mFragmentContainerView))
			mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	/**
	 * Must be called by the host after the fragment's view exists. Until then isDrawerOpen returns
	 * false, open and close do nothing, and the menu and configuration handlers would fail on the
	 * null toggle.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		final Activity activity = getActivity();
		mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Drawer callbacks can arrive after the fragment is detached, when getActivity
				// would be null.
				if (!isAdded()) {
					return;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				if (!mUserLearnedDrawer) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					// The preference is written synchronously, so a restart right after opening
					// the drawer still sees it.
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
				}
			}
		};

		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
		}

		// Posted so the toggle syncs its indicator after the layout has restored the drawer's open
		// or closed state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * When called from onCreate, the list and layout are still null, so only the callback runs. On
	 * a first launch the callback receives -1.
	 */
	final void selectItem(int position) {
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the interface the host must implement.
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so selections made after detach do not reach the old activity.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle updates its indicator only when it is told about configuration changes.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home-icon taps to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Position must be a valid index into dataList. The size check only rules out an empty list.
	 */
	void notifyDatasetChanged(int count, int position) {
		if (adapter != null && dataList != null && dataList.size() > 0) {
			dataList.get(position).setUnreadMsg(count);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);
	}

	private ActionBar getActionBar() {
		// Assumes the host is an ActionBarActivity.
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	public interface NavigationDrawerCallbacks {

		void onNavigationDrawerItemSelected(int position);
		
	}
}
