/*
 * Shows the wallet history as a paged list that loads more pages as the user nears the end and
 * reloads from page one on pull-to-refresh. Requests go through Controller.getHistory with the
 * nested handler, whose GET_HISTORY branch appends results, stores the returned auth token and
 * verify flag, and clears the loading flag. onScroll, onRefresh and the handler share the loading,
 * page and end_of_page fields. loading blocks a second request while one is pending, and
 * end_of_page stops scroll paging until a refresh.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.HistoryVO;
import com.zenvovik.android.util.PrefHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class WalletHistory extends ActionBarActivity implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private final String TAG = "ZenvoVik_"
			+ WalletHistory.class.getSimpleName();

	SwipeRefreshLayout swipeLayout;
	/**
	 * Created during activity construction on the main thread, so its messages are handled there,
	 * where the views may be touched.
	 */
	ResponseHandler handler = new ResponseHandler(WalletHistory.this);
	ProgressDialog progress;

	// ---local data var----//
	ArrayList<HistoryVO> historyArrayList = new ArrayList<HistoryVO>();

	ListView listview;
	HistoryListAdapter historyAdapter;
	/**
	 * Last page requested; 0 means none yet, so the first increment in onScroll asks for page 1.
	 */
	int page = 0;
	boolean loading = false;
	boolean end_of_page = false;
	/**
	 * How many rows from the end the list may be before the next page is requested.
	 */
	private int visibleThreshold = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_history);

		if (getSupportActionBar() != null) {
			ActionBar ab = getSupportActionBar();
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout_wallet_history);
		swipeLayout.setColorScheme(R.color.swipe_color1,
				R.color.swipe_color2, R.color.swipe_color3,
				R.color.swipe_color4);
		swipeLayout.setOnRefreshListener(this);

		listview = (ListView) findViewById(R.id.lv_history_wallet);
		listview.setOnScrollListener(this);
		historyAdapter = new HistoryListAdapter(historyArrayList, this);
		listview.setAdapter(historyAdapter);
		showLoading();
		// This only shows the spinner, since setRefreshing does not call onRefresh. The first page
		// comes from onScroll, where an empty list gives 0 - 0 <= 0 + 5.
		swipeLayout.setRefreshing(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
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

	void showLoading() {
		try {
			progress = ProgressDialog.show(this, null, "Please wait...");
			progress.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void dismissLoading() {
		try {
			if (progress != null) {
				if (progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		Log.i(TAG, "on refresh");
		// A pending request, from scrolling or an earlier refresh, makes the refresh do nothing.
		if (loading) {
			Log.i(TAG, "already getting history");
			return;
		}
		loading = true;
		end_of_page = false;
		// Resetting to page 1 and clearing the rows before the request lets the handler's page ==
		// 1 check treat an empty answer as no history at all.
		page = 1;

		historyAdapter.clearDataSource();
		historyAdapter.notifyDataSetChanged();
		new Controller().getHistory(handler, page);
	}

	void showAlert() {
		try {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setPositiveButton("Download apps",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							setResult(RESULT_OK);
							finish();
						}
					});

			PrefHelper pref = new PrefHelper(this);
			String balance = pref.getString("balance", "0.0");
			String msg = getResources().getString(R.string.alert_no_history);
			// The string resource's placeholder receives the stored balance, or "0.0" when none is
			// saved.
			msg = String.format(msg, balance);
			alert.setTitle("No history").setMessage(msg).setCancelable(true)
					.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (end_of_page || loading) {
			return;
		}

		// Example: 20 rows, 8 visible and first visible 7 give 12 <= 12, so the next page is
		// requested while five rows remain below the screen.
		if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			page++;
			new Controller().getHistory(handler, page);
			// ---loading for show more history---//
			loading = true;
			swipeLayout.setRefreshing(true);
		}
	}

	class ResponseHandler extends Handler {
		/**
		 * Every GET_HISTORY branch below clears loading and the refresh spinner on this activity.
		 */
		final WalletHistory walletHistory;
	
		ResponseHandler(WalletHistory wallet) {
			this.walletHistory = wallet;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			int event = msg.what;
			Response response = (Response) msg.obj;
		
			switch (event) {
			case GET_HISTORY:
				walletHistory.dismissLoading();
				// A non-empty errorMessage ends paging until the next refresh and is shown as a
				// toast.
				if (!TextUtils.isEmpty(response.errorMessage)) {
				
					walletHistory.loading = false;
					walletHistory.swipeLayout.setRefreshing(false);
					walletHistory.end_of_page=true;
					Toast.makeText(MainApplication.applicationContext,response.errorMessage, Toast.LENGTH_LONG)
							.show();
				
				} else {
					if (200 == response.httpStatus) {
						if (200 == response.status) {
							PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
							pref.setBoolean("isverify", response.verifystatus);
						
							// The token is stored only when present and not the text "false".
							if (!TextUtils.isEmpty(response.authtoken)&&
									!response.authtoken.equalsIgnoreCase("false")) {
								pref.setString("authtoken", response.authtoken);
							}

							// A non-empty page leaves end_of_page false, so further scrolling asks
							// for the next page.
							if(response.historyList!=null && response.historyList.size()>0){
								walletHistory.loading = false;
								walletHistory.swipeLayout.setRefreshing(false);
								walletHistory.historyAdapter
										.addToDataSrc(response.historyList);
								walletHistory.historyAdapter
										.notifyDataSetChanged();
							}else if (walletHistory.page == 1) {
								walletHistory.loading = false;
								walletHistory.swipeLayout.setRefreshing(false);
								walletHistory.end_of_page=true;
								walletHistory.showAlert();
							}else{
								walletHistory.loading = false;
								walletHistory.swipeLayout.setRefreshing(false);
								walletHistory.end_of_page=true;
							}
						} else {
							// A non-200 status in the body stops paging silently, while a non-200
							// HTTP status also shows its code and message.
							walletHistory.loading = false;
							walletHistory.swipeLayout.setRefreshing(false);
							walletHistory.end_of_page=true;
						}

					} else {
						walletHistory.loading = false;
						walletHistory.swipeLayout.setRefreshing(false);
						walletHistory.end_of_page=true;
						Toast.makeText(MainApplication.applicationContext,
								response.httpStatus + ": " + response.httpMessage,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}

		}
	}
}
