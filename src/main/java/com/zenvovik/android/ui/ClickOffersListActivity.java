/*
 * Shows a paged list of click offers for the offer id passed in the intent. Pages are fetched
 * through Controller and the results arrive on ResponseHandler. Paging state lives in page,
 * loading and end_of_page. onScroll asks for the next page as the user nears the bottom, and
 * onRefresh clears the adapter and starts again from page 1. The handler appends each result,
 * clears loading and stops the spinner. A failure or an empty page sets end_of_page, which stops
 * scroll paging until a pull-to-refresh resets it. Tapping a row opens the offer link or a detail
 * screen and logs analytics events.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.CommonUtilities;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.PrefHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClickOffersListActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	private final String TAG = "ZenvoVik_"+ClickOffersListActivity.class.getSimpleName();
	OfferListAdapter offerListAdapter;
	public ActionBar mActionBar;
	SwipeRefreshLayout swipeLayout;
	private ListView listview;
	String offer_id;
	/**
	 * Built when the activity's fields are initialised. The handler reads the activity back
	 * through a weak reference and drops messages once the activity has been collected.
	 */
	private final ResponseHandler handler 	= new ResponseHandler(this, this);
	/**
	 * Last page requested. 0 means none yet, so the first fetch from onScroll asks for page 1.
	 */
	private int page = 0;
	/**
	 * loading blocks a second request while one is in flight. end_of_page stops onScroll from
	 * asking for more after an empty page or any error.
	 */
	boolean loading = false,end_of_page=false;
	/**
	 * Number of rows left below the visible window at which onScroll fetches the next page.
	 */
	private int visibleThreshold = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903066);
		mActionBar = getSupportActionBar();
		CommonUtilities.setActionbar(mActionBar);
		// Sent with every page request. It is null if the caller left the extra out.
		offer_id = getIntent().getStringExtra("offer_id");
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title))
			mActionBar.setTitle(title);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorScheme(2131558450,
				2131558451, 2131558452,
				2131558449);
		swipeLayout.setOnRefreshListener(this);

		listview = (ListView) findViewById(R.id.listview_offers);
		// The spinner is shown before any request is sent. The first fetch is left to onScroll,
		// whose threshold test passes on an empty list (0 <= 0 + 5).
		swipeLayout.setRefreshing(true);
		listview.setOnScrollListener(this);
		offerListAdapter 	= new OfferListAdapter(this,this);
		listview.setAdapter(offerListAdapter);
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
	public void onStart() {
		super.onStart();
	}

	/**
	 * Sends a Google Analytics event under category ui_action. It uses the application context, so
	 * the static adapter can call it through its activity reference.
	 */
	final void sendEvent(String action, String label) {
		Tracker easyTracker = EasyTracker.getInstance(MainApplication.applicationContext);
		easyTracker.send(MapBuilder.createEvent("ui_action", action, label, null).build());
	}

	/**
	 * Reports an offer interaction to the server through a new Controller. The adapter passes type
	 * 1 for an install tap and type 2 for opening the detail screen.
	 */
	final void sendEventToVavia(int type, String provide, String offer_id, String title, String package_name) {
		Controller controller = new Controller();
		controller.sendEvents(type, provide, offer_id, title, package_name);
	}

	@Override
	public void onRefresh() {
		Log.i(TAG, "on refresh");
		// A pull during a load that is still in flight is ignored, so results from two requests
		// are not mixed into a freshly cleared list.
		if(loading){
			Log.i(TAG, "already getting offers");
		}else{
			loading = true;
			end_of_page=false;
			// Starts again at page 1 and clears end_of_page, so scroll paging resumes after an
			// earlier empty page or error.
			page = 1;
			offerListAdapter.clearDataSource();
			offerListAdapter.notifyDataSetChanged();
			Controller ctrl = new Controller();
			ctrl.getVaviaClickOffers(handler,page, offer_id);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if(!end_of_page){
			// Fetches when the count of rows not on screen is within visibleThreshold of the first
			// visible index. Example: with 20 items, 8 visible and row 7 on top, 20 - 8 = 12 <= 7
			// + 5, so the next page is requested.
			if(!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				// page is raised before the call so the request carries the new number. loading is
				// set before the handler can deliver the reply, which comes later on the same
				// thread's message queue.
				page++;
				Controller ctrl = new Controller();
				ctrl.getVaviaClickOffers(handler, page, offer_id);
				loading=true;
				swipeLayout.setRefreshing(true);
			}
		}
	}

	/**
	 * Holds the offers from all pages loaded since the last refresh and binds them to row views.
	 * One listener instance handles the install-button and card taps of every row.
	 */
	static class OfferListAdapter extends BaseAdapter implements View.OnClickListener {

		final ClickOffersListActivity activity;
		private Context mContext;
		private ArrayList<OfferVO> offers = new ArrayList<OfferVO>();

		public OfferListAdapter(ClickOffersListActivity activity, Context context) {
			this.activity = activity;
			mContext = context;
		}

		@Override
		public int getCount() {
			return offers == null ? 0 : offers.size();
		}

		@Override
		public Object getItem(int position) {
			return offers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends pages in the order they arrive, with no duplicate check. The list is redrawn
		 * only after notifyDataSetChanged is called.
		 */
		public void addToDataSrc(ArrayList<OfferVO> list) {
			offers.addAll(list);
		}

		public void clearDataSource(){
			offers.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View grid;
			ViewHolder holder;
			// A new row is inflated, and its child views are cached in a ViewHolder, with
			// listeners and the asset font set once. A recycled row reuses the holder stored in
			// its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				grid = inflater.inflate(2130903141, null);
				holder.offerthumb = (ImageView) grid.findViewById(R.id.offerthumb_iv);
				holder.offername = (TextView) grid.findViewById(R.id.offername_tv);
				holder.offer_teaser = (TextView) grid.findViewById(R.id.offer_teaser_tv);
				holder.offer_timing = (TextView) grid.findViewById(R.id.offer_timing_tv);
				holder.install = (Button) grid.findViewById(R.id.install_button);
				holder.install.setOnClickListener(this);
				Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Rupee_Foradian.ttf");
				holder.install.setTypeface(font, Typeface.BOLD);
				grid.findViewById(R.id.card_view).setOnClickListener(this);
			
			} else{
				grid = convertView;
				holder = (ViewHolder) grid.getTag();
			}

			final OfferVO offer = offers.get(position);
			holder.offer_timing.setText(offer.getTime_to_payout());
			holder.offer_teaser.setText(offer.getTeaser());
			holder.offername.setText(offer.getTitle());
			// The button text is the payout behind a fixed prefix character, drawn with the asset
			// font applied when the row was inflated.
			holder.install.setText("` "+offer.getPayout());
			// The row position is stored under a keyed tag so onClick can find the offer. It is
			// rewritten on every bind because recycled rows move to new positions.
			holder.install.setTag(2131099847, position);
			CommonUtilities.displayThumb(mContext,offer.getLowres(),holder.offerthumb);
			grid.setTag(holder);
			grid.setTag(2131099847, position);
			return grid;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.install_button:{
				int position = (Integer) v.getTag(2131099847);
				if (offers.size() == 0) return;
				final OfferVO offer = offers.get(position);
				String title = offer.getTitle();
				// Opens the offer link with its extra parameters, then logs the install to Google
				// Analytics and to the server with type 1.
				CommonUtilities.startBrowser(offer.getLink(), offer.getAddParams(), offer.getShow(), activity, false);
				activity.sendEvent("button_press", "click_offer_wall_install_VAVIA_"+ title);
				activity.sendEventToVavia(1, offer.getProvider(), offer.getOffer_id(), title,offer.getPackage_name());
				trackMixPanel("Install", "ClickOfferWall", title, offer.getProvider(), offer.getOffer_id());
				break;
			}
			case R.id.card_view:{
				int position = (Integer) v.getTag(2131099847);
				if (offers.size() == 0) return;
				final OfferVO offer = offers.get(position);
				Intent intent = new Intent(mContext, OfferDetailActivity.class);
				// The detail screen receives every loaded offer plus the tapped index, not only
				// the tapped offer.
				intent.putParcelableArrayListExtra("offer_list", offers);			    
				intent.putExtra("position", position);
				activity.startActivity(intent);
				activity.sendEvent("button_press", "click_offerwall_to_detail_screen");
				activity.sendEventToVavia(2, offer.getProvider(), offer.getOffer_id(), offer.getTitle(), offer.getPackage_name());
				trackMixPanel("Offer Detail", "ClickOfferWall", offer.getTitle(), offer.getProvider(), offer.getOffer_id());
				break;
			}
			default: 
				break;
			}
		}
		
		void trackMixPanel(String event, String from, String title, String provider, String offerid) {
		}
	}

	static class ViewHolder {
		ImageView offerthumb;
		TextView offername, offer_teaser, offer_timing;
		Button install;
	}

	/**
	 * Handles Controller results on the thread that created it, which is the thread that
	 * initialised the activity's fields. Only GET_VAVIA_CLICK_OFFERS is acted on; other codes are
	 * ignored.
	 */
	static class ResponseHandler extends Handler {
		final ClickOffersListActivity outer;
		private final WeakReference<ClickOffersListActivity> mActivity; 

		public ResponseHandler(ClickOffersListActivity inner, ClickOffersListActivity context) {
			this.outer = inner;
			mActivity = new WeakReference<ClickOffersListActivity>(context); 
		}

		@Override
		public void handleMessage(Message msg) {

			// Messages that arrive after the activity has been collected are dropped without any
			// effect.
			ClickOffersListActivity activity = mActivity.get();
			if (activity != null) {

				super.handleMessage(msg);
				int cmd = msg.what;
				Response resp = (Response) msg.obj;
				switch (cmd) {
				case GET_VAVIA_CLICK_OFFERS:
					// Every failure branch clears loading, sets end_of_page and stops the spinner,
					// so paging stays off until the next pull-to-refresh.
					if(!TextUtils.isEmpty(resp.errorMessage)) {
						activity.loading 		= false;
						activity.end_of_page	= true;
						activity.swipeLayout.setRefreshing(false);
						Toast.makeText(MainApplication.applicationContext,resp.errorMessage, Toast.LENGTH_LONG).show();
					} else {
						if(200 == resp.httpStatus) {
							// Success needs HTTP 200 and both code and message equal to ok,
							// ignoring case. Any other code or message shows the no-more-offers
							// toast and ends paging.
							if ((resp.code).equalsIgnoreCase("ok") && (resp.message).equalsIgnoreCase("ok")) {
								PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
								// Each page response also updates the stored verification flag. It
								// updates the stored auth token too, unless the token is empty or
								// the string false.
								helper.setBoolean("isverify", resp.verifystatus);
								if(!TextUtils.isEmpty(resp.authtoken) && !resp.authtoken.equalsIgnoreCase("false"))
									helper.setString("authtoken", resp.authtoken);
								
								// An empty page ends paging. Appending it still runs but adds
								// nothing.
								if(resp.offerList.size()== 0 )
									activity.end_of_page = true;
								
								activity.offerListAdapter.addToDataSrc(resp.offerList);
								activity.offerListAdapter.notifyDataSetChanged();
								activity.loading 		= false;
								activity.swipeLayout.setRefreshing(false);

							} else {
								Toast.makeText(MainApplication.applicationContext,"No more offers available for you.", Toast.LENGTH_LONG).show();
								activity.loading 		= false;
								activity.end_of_page	= true;
								activity.swipeLayout.setRefreshing(false);
							}
						}else{
							// A status of -1 gets a general connectivity message. Any other
							// non-200 status shows the code together with its HTTP message.
							if(resp.httpStatus != -1 )
								Toast.makeText(MainApplication.applicationContext, resp.httpStatus+": "+resp.httpMessage, Toast.LENGTH_LONG).show();
							else 	
								Toast.makeText(MainApplication.applicationContext,"Unable to connect, Please check internet connectivity and try again.", Toast.LENGTH_LONG).show();
							activity.loading 		= false;
							activity.end_of_page	= true;
							activity.swipeLayout.setRefreshing(false);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}


}
