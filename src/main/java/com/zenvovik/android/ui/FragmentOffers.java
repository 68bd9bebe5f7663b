/*
 * Shows a paged, pull-to-refresh list of offers with an invite banner as the list header, and
 * routes taps on each row to sharing, partner offer walls, a browser or a detail screen. Paging
 * runs in two phases: onScroll first asks the Controller for successive "vavia" pages until one
 * comes back empty, then for successive "fyber" pages until the reported page count is reached.
 * Each request's result arrives as a Message on ResponseHandler, which appends rows to the adapter
 * and clears the loading flag. The loading and end_of_page flags gate any new request, and
 * onRefresh resets them and both page counters.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.CommonUtilities;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.PrefHelper;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.obrorio.android.Obrorio;
import com.woobi.Woobi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragmentOffers extends Fragment implements
		OnRefreshListener, AbsListView.OnScrollListener {

	// resource id used as the key for the row position view tag
	static final int POSITION_TAG_KEY = 2131099847;

	private ProgressDialog progress;
	final String TAG = "ZenvoVik_" + FragmentOffers.class.getSimpleName();
	/**
	 * Receives every Controller reply (offer pages and the invite label); it is passed into each
	 * Controller call.
	 */
	private final ResponseHandler handler = new ResponseHandler(this);
	private ListView listview;
	/**
	 * Vavia page counter; the first scroll-triggered request pre-increments it from 0 to 1, and
	 * onRefresh sets it to 1 before requesting.
	 */
	private int page = 0;
	/**
	 * Fyber page counter, incremented before each request, so the first fyber request asks for
	 * page 1.
	 */
	int fyber_page = 0;
	SwipeRefreshLayout swipeLayout;
	OfferListAdapter offerListAdapter;
	/**
	 * True while a page request is in flight; onScroll and onRefresh start nothing while it is
	 * set, so requests never overlap.
	 */
	boolean loading = false;
	/**
	 * Set once a vavia reply carries an empty list; after that, onScroll requests fyber pages
	 * instead.
	 */
	boolean vavia_completed = false;
	/**
	 * Stops all further scroll loading; set on the last fyber page or on any failed or non-"ok"
	 * reply, and cleared only by onRefresh.
	 */
	boolean end_of_page = false;
	/**
	 * How many rows before the end of the list a new page is requested.
	 */
	private int visibleThreshold = 5;
	private RelativeLayout invite_header_view;
	TextView tv_invite, btn_invite;
	String invite_text, btn_text;
	/**
	 * Offer-wall intent delivered asynchronously by the requester callback; stays null until an
	 * offer is available, and the fyber row checks for that.
	 */
	Intent offerIntent;
	RequestCallback requestCallback = new RequestCallback() {

		@Override
		public void onAdAvailable(Intent intent) {
			Log.d(TAG, "Offers are available");
			offerIntent = intent;
		}

		@Override
		public void onRequestError(RequestError requestError) {

		}

		public void onAdNotAvailable(AdFormat adFormat) {

		}
	};

	public static FragmentOffers newInstance() {
		FragmentOffers fragmentBuy = new FragmentOffers();
		fragmentBuy.setHasOptionsMenu(true);
		return fragmentBuy;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflates with a null parent, so the root layout's own layout params are not applied.
		View rootView = inflater.inflate(R.layout.fragment_offers, null);
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout.setColorScheme(R.color.holo_green,
				R.color.holo_orange, R.color.holo_red, R.color.holo_blue);
		swipeLayout.setOnRefreshListener(this);
		listview = (ListView) rootView.findViewById(R.id.offerListView);
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.invite_offers, null);
		// The header counts in the list's totalItemCount and shifts list positions by one, which
		// is why rows store their adapter position in a tag rather than relying on list positions.
		listview.addHeaderView(header);
		invite_header_view = (RelativeLayout) header
				.findViewById(R.id.invite_header_view);
		tv_invite = (TextView) header.findViewById(R.id.offer_wall_invite_lbl);
		btn_invite = (TextView) header
				.findViewById(R.id.offer_wall_invite_lbl_btn);
		// Shows the last stored invite texts (or the defaults) right away; onStart's network
		// request may replace them later.
		PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
		invite_text = helper.getString("prefinvitelbltxt",
				"Earn Unlimited FREE recharge by inviting your friends.");
		btn_text = helper.getString("prefinvitelblbtntxt", "Invite");
		tv_invite.setText(invite_text);
		btn_invite.setText(btn_text);
		invite_header_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).navigateTo(2);
				sendEvent("button_press", "offer_wall_invite");
			}
		});
		// Starts the offer-wall request now so offerIntent may be ready by the time the user taps
		// a fyber row.
		OfferWallRequester.create(requestCallback).closeOnRedirect(true).request(getActivity());
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview.setOnScrollListener(this);
		offerListAdapter = new OfferListAdapter(getActivity());
		listview.setAdapter(offerListAdapter);
		// The dialog stays up until ResponseHandler handles the first message, whichever request
		// it answers.
		showProgress();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the invite label and stored values refresh each time the
		// fragment becomes visible.
		new Controller().getInviteLabelLink(handler);
	}

	@Override
	public void onDestroyView() {
		// Dismissing here avoids leaving a dialog attached to a view that is being torn down.
		dismissProgress();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	final void sendEvent(String category, String action) {
		EasyTracker.getInstance(MainApplication.applicationContext).send(
				MapBuilder.createEvent("ui_action", category, action, null)
						.build());
	}

	/**
	 * Reports an offer interaction to the backend; action 1 is sent from the install button and
	 * action 2 from a row tap.
	 */
	final void sendEventToVavia(int action, String provider, String offer_id,
			String name, String package_name) {
		new Controller().sendEvents(action, provider, offer_id, name,
				package_name);
	}

	@Override
	public void onRefresh() {
		Log.i(TAG, "on refresh");
		if (loading) {
			Log.i(TAG, "already getting offers");
			return;
		}
		loading = true;
		end_of_page = false;
		vavia_completed = false;
		page = 1;
		fyber_page = 0;
		offerListAdapter.clearDataSource();
		// Notifying before the request shows the cleared list immediately instead of stale rows
		// until the reply arrives.
		offerListAdapter.notifyDataSetChanged();
		new Controller().getVaviaOffers(handler, page);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!end_of_page && !loading) {
			// Requests the next page when the rows below the viewport are within the threshold.
			// Example: total 30, visible 8, first 17 gives 22 <= 22, so a page loads. With only
			// the header shown (total 1, visible 1, first 0), 0 <= 5 holds, so the first vavia
			// page is requested.
			if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				if (vavia_completed) {
					fyber_page++;
					new Controller().getFyberOffers(handler, fyber_page);
				} else {
					page++;
					new Controller().getVaviaOffers(handler, page);
				}
				// Setting loading here stops the following scroll callbacks from issuing duplicate
				// requests before the reply arrives.
				loading = true;
				swipeLayout.setRefreshing(true);
			}
		}

	}

	/**
	 * Holds the accumulated offers from both sources in arrival order, binds them to rows, and
	 * acts as the single click listener for every row's install button and row body.
	 */
	class OfferListAdapter extends BaseAdapter implements View.OnClickListener {
		Context mContext;
		private ArrayList<OfferVO> offers = new ArrayList<OfferVO>();
		int red_color, green_color, grey_color;
		String time_to_payout_str = "";

		public OfferListAdapter(Context context) {
			mContext = context;
			time_to_payout_str = mContext.getResources().getString(
					R.string.time_to_payout);
			red_color = mContext.getResources().getColor(R.color.holo_red);
			green_color = mContext.getResources().getColor(R.color.holo_green);
			grey_color = mContext.getResources().getColor(R.color.grey);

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
		 * Appends only; pages accumulate until clearDataSource empties the list on refresh.
		 */
		public void addToDataSrc(ArrayList<OfferVO> dataSource) {
			offers.addAll(dataSource);
		}

		public void clearDataSource() {
			offers.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View retval = convertView;
			// Builds a new row and ViewHolder only when there is no recycled view; recycled rows
			// reuse the holder stored in their tag and keep their listeners.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.offer_list_item, null);
				holder.offerthumb = (ImageView) convertView
						.findViewById(R.id.offerthumb);
				holder.offername = (TextView) convertView
						.findViewById(R.id.offername);
				holder.offer_teaser = (TextView) convertView
						.findViewById(R.id.offer_teaser);
				holder.offer_timing = (TextView) convertView
						.findViewById(R.id.offer_timing);
				holder.install = (Button) convertView
						.findViewById(R.id.btn_install);
				holder.install.setOnClickListener(this);
				// If the asset font cannot be loaded, the error is printed and the button keeps
				// its default typeface.
				try {
					Typeface custom_font = Typeface.createFromAsset(
							mContext.getAssets(), "Rupee_Foradian.ttf");
					holder.install.setTypeface(custom_font, Typeface.BOLD);
				} catch (Exception e) {
					e.printStackTrace();
				}
				convertView.findViewById(R.id.offers_row_view)
						.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OfferVO offer = offers.get(position);

			// Rows whose getFrom() is 2 show the time_to_payout format string filled with time to
			// payout and payout, in red; all others show the raw time to payout, colored by
			// provider.
			if (2 == offer.getFrom()) {
				holder.offer_timing.setTextColor(red_color);
				holder.offer_timing.setText(String.format(time_to_payout_str,
						offer.getTime_to_payout(), offer.getPayout()));
			} else {

				if (offer.getProvider().equalsIgnoreCase("share")||offer.getProvider().equalsIgnoreCase("invite")) {
					holder.offer_timing.setTextColor(green_color);
				}
				else if(offer.getProvider().equalsIgnoreCase("fyber")
						||offer.getProvider().equalsIgnoreCase("woobi")
						||offer.getProvider().equalsIgnoreCase("supersonic")) {
					holder.offer_timing.setTextColor(red_color);
				}
				else {
					holder.offer_timing.setTextColor(grey_color);
				}
				holder.offer_timing.setText(offer.getTime_to_payout());
			}

			// Redeem and click rows show the second teaser field; all other providers show the
			// first teaser, green for the partner offer walls and grey otherwise.
			if(offer.getProvider().equalsIgnoreCase("redeem")
					||offer.getProvider().equalsIgnoreCase("click"))
			{
				holder.offer_teaser.setText(offer.getTeaser1());
				holder.offer_teaser.setTextColor(green_color);
			}
			else if(offer.getProvider().equalsIgnoreCase("fyber")
					||offer.getProvider().equalsIgnoreCase("woobi")
					||offer.getProvider().equalsIgnoreCase("supersonic")
					||offer.getProvider().equalsIgnoreCase("obrorio"))
			{
				holder.offer_teaser.setText(offer.getTeaser());
				holder.offer_teaser.setTextColor(green_color);
			}
			else {
				holder.offer_teaser.setText(offer.getTeaser());
				holder.offer_teaser.setTextColor(grey_color);
			}

			holder.offername.setText(offer.getTitle());
			holder.install.setText("` " + offer.getPayout());
			// The position is rewritten on every bind because a recycled view may previously have
			// held a different row.
			holder.install.setTag(POSITION_TAG_KEY, position);

			CommonUtilities.displayThumb(mContext, offer.getLowres(),
					holder.offerthumb);

			retval = convertView;

			retval.findViewById(R.id.offers_row_view).setTag(
					POSITION_TAG_KEY, position);
			return retval;

		}

		public void startShareAcitivity(int position) {
			// Guards against an empty list; the position itself is not range-checked.
			if (offers.size() != 0) {
				OfferVO offer = offers.get(position);
				Intent intent = new Intent(mContext, ShareActivity.class);
				intent.putExtra("title", offer.getTitle());
				intent.putExtra("teaser", offer.getTeaser());
				intent.putExtra("message", offer.getTerms());
				intent.putExtra("offer_link", offer.getLink());
				intent.putExtra("offer_image_uri", offer.getHires());
				intent.putExtra("add_params", offer.getAddParams());
				startActivity(intent);
			}
		}

		@Override
		public void onClick(View view) {
			// Both the install button and the row body share this listener and are told apart by
			// view id; each reads the adapter position from the POSITION_TAG_KEY tag.
			switch (view.getId()) {
			case R.id.btn_install:
				int position = (Integer) view
						.getTag(POSITION_TAG_KEY);
				if (offers.size() == 0)
					return;
				OfferVO offer = offers.get(position);
				// Providers that open their own screen (invite, share, click and the partner offer
				// walls) are handled first and return early, so the installed-package check and
				// the backend events below run only for the remaining providers.
				if (offer.getProvider().equalsIgnoreCase("invite")) {
					((BaseActivity) getActivity()).navigateTo(2);
					return;
				} else if (offer.getProvider().equalsIgnoreCase("share")) {
					startShareAcitivity(position);
					return;
				}
				else if(offer.getProvider().equalsIgnoreCase("click")) {
					Intent intent = new Intent(mContext,
							ClickOffersListActivity.class);
					intent.putExtra("title", offer.getTitle());
					intent.putExtra("offer_id", offer.getOffer_id());
					startActivity(intent);
					return;
				}
				else if(offer.getProvider().equalsIgnoreCase("fyber")) {
					if(offerIntent != null)
					{
						// Started from the fragment with request code 1001, so any result comes
						// back to this fragment.
						startActivityForResult(offerIntent, 1001);
					}
					else {
						Toast.makeText(mContext, "No campaigns available right now. Please check again shortly", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				else if(offer.getProvider().equalsIgnoreCase("woobi")) {
					PrefHelper helper = new PrefHelper(getActivity());
					Woobi.showOffers(getActivity(), "WOOBI_APP_ID", "zenvovik_"+helper.getString("prefinviteid", ""));
					return;
				}
				else if(offer.getProvider().equalsIgnoreCase("supersonic")) {
					SupersonicFactory.getInstance().showOfferwall();
					return;
				}
				else if(offer.getProvider().equalsIgnoreCase("obrorio")) {
					// API level 14 is the minimum this branch accepts; older devices only see a
					// toast.
					if (Build.VERSION.SDK_INT >= 14) {
						Obrorio.event.buttonClicked("offerwall").fire();
					} else {
						Toast.makeText(mContext, "Your device is not supported by this campaign.",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}

				String name = offer.getTitle();
				PackageManager packageManager = mContext.getPackageManager();
				if (null != packageManager) {
					// getPackageInfo throws when the package is not installed; that exception is
					// swallowed, so the flow continues to the browser. It returns only when the
					// package is found, after showing the offer_exists toast.
					try {
						if (null != packageManager.getPackageInfo(
								offer.getPackage_name(),
								PackageManager.GET_UNINSTALLED_PACKAGES)) {
							Toast.makeText(
									mContext,
									String.format(
											getString(R.string.offer_exists),
											name), Toast.LENGTH_LONG).show();
							return;
						}
					} catch (Exception ignore) {

					}
				}
				// Redeem offers open their second link, every other provider opens the primary
				// link; both pass the offer's extra params and show flag.
				if(offer.getProvider().equalsIgnoreCase("redeem"))
				{
					CommonUtilities.startBrowser(offer.getLink1(),
						offer.getAddParams(), offer.getShow(),
						getActivity(), false);
				}
				else {
					CommonUtilities.startBrowser(offer.getLink(),
							offer.getAddParams(), offer.getShow(),
							getActivity(), false);
				}
				// Offers with getFrom() 2 are reported with the provider fixed to "fyber"; those
				// with 1 use their own provider; any other value sends no events.
				if (offer.getFrom() == 2) {
					sendEvent("button_press", "offer_wall_install_FYBER");
					sendEventToVavia(1, "fyber",
							offer.getOffer_id(), name,
							offer.getPackage_name());
				} else if (offer.getFrom() == 1) {
					sendEvent("button_press", "offer_wall_install");
					sendEventToVavia(1, offer.getProvider(),
							offer.getOffer_id(), name,
							offer.getPackage_name());
				}
				break;

			case R.id.offers_row_view:
				position = (Integer) view
						.getTag(POSITION_TAG_KEY);
				if (offers.size() == 0) {
					return;
				}
				offer = offers.get(position);
				// Click-type rows open the same list screen as their install button; every other
				// row opens the detail screen.
				if(offer.getProvider().equalsIgnoreCase("click")) {
					Intent intent = new Intent(mContext,
							ClickOffersListActivity.class);
					intent.putExtra("title", offer.getTitle());
					intent.putExtra("offer_id", offer.getOffer_id());
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(mContext,
						OfferDetailActivity.class);
				// The whole offer list and the tapped position are passed so the detail screen can
				// work with the full list.
				intent.putParcelableArrayListExtra("offer_list", offers);
				intent.putExtra("position", position);
				// Started through the activity, so the result for request code 101 is delivered to
				// the activity rather than to this fragment.
				getActivity()
						.startActivityForResult(intent, 101);
				if (offer.getFrom() == 2) {
					sendEventToVavia(2, "fyber",
							offer.getOffer_id(), offer.getTitle(),
							offer.getPackage_name());
				} else if (offer.getFrom() == 1) {
					sendEventToVavia(2, offer.getProvider(),
							offer.getOffer_id(), offer.getTitle(),
							offer.getPackage_name());
				}
				break;
			}
		}

	}

	/**
	 * Caches a row's child views so getView does not repeat findViewById on recycled rows.
	 */
	static class ViewHolder {
		ImageView offerthumb;
		TextView offername;
		Button install;
		TextView offer_timing;
		TextView offer_teaser;
	}

	void showProgress() {
		try {
			// Any failure to show the dialog is printed and leaves progress unchanged.
			progress = ProgressDialog.show(getActivity(), null,
					"Getting offers for you...");
			progress.setCancelable(false);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Nulls the field after dismissing, so repeated calls from each handled message are harmless.
	 */
	void dismissProgress() {
		try {
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class ResponseHandler extends Handler {
		/**
		 * Held weakly so a queued message does not by itself keep the fragment alive.
		 */
		private final WeakReference<FragmentOffers> mFragment;

		public ResponseHandler(FragmentOffers fragment) {
			mFragment = new WeakReference<FragmentOffers>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs before the null check, so the dialog is dismissed even when the fragment
			// reference is gone.
			dismissProgress();
			FragmentOffers offerFragment = mFragment.get();
			if (offerFragment == null) {
				return;
			}
			super.handleMessage(msg);

			int api = msg.what;
			Response response = (Response) msg.obj;
			PrefHelper helper;
			switch (api) {
			case GET_VAVIA_OFFERS: // vavia offers
			case GET_FYBER_OFFERS: // fyber offers
				// An error message means the request itself failed; loading stops and paging ends
				// until a refresh.
				if (!TextUtils.isEmpty(response.errorMessage)) {
					loading = false;
					end_of_page = true;
					swipeLayout.setRefreshing(false);
					Toast.makeText(MainApplication.applicationContext,
							response.errorMessage, Toast.LENGTH_LONG).show();
				} else if (200 == response.httpStatus) {
					// Rows are appended only when both code and message equal "ok"; any other
					// answer on HTTP 200 is treated as no more offers and ends paging.
					if (response.code.equalsIgnoreCase("ok")
							&& response.message.equalsIgnoreCase("ok")) {
						if (api == GET_VAVIA_OFFERS) {
							helper = new PrefHelper(
									MainApplication.applicationContext);
							// Offer replies also refresh the stored verification flag and, when it
							// is non-empty and not "false", the auth token.
							helper.setBoolean("isverify",
									response.verifystatus);
							if (!TextUtils.isEmpty(response.authtoken)
									&& !response.authtoken
											.equalsIgnoreCase("false")) {
								helper.setString("authtoken",
										response.authtoken);
							}
							// An empty vavia page switches later scroll loads to the fyber source.
							if (response.offerList.size() == 0) {
								vavia_completed = true;
							}

						} else if (api == GET_FYBER_OFFERS) {
							// Marks the end once the requested fyber page reaches the total page
							// count in the reply.
							if (fyber_page >= response.pages) {
								end_of_page = true;
							}
						}
						offerListAdapter.addToDataSrc(response.offerList);
						offerListAdapter.notifyDataSetChanged();
						loading = false;
						swipeLayout.setRefreshing(false);
					} else {
						Toast.makeText(MainApplication.applicationContext,
								"No more offers available for you.",
								Toast.LENGTH_LONG).show();
						loading = false;
						end_of_page = true;
						swipeLayout.setRefreshing(false);
					}
				} else if (-1 != response.httpStatus) {
					Toast.makeText(
							MainApplication.applicationContext,
							response.httpStatus + ": " + response.httpMessage,
							Toast.LENGTH_LONG).show();
					loading = false;
					end_of_page = true;
					swipeLayout.setRefreshing(false);
				} else {
					Toast.makeText(
							MainApplication.applicationContext,
							"Unable to connect, Please check internet connectivity and try again.",
							Toast.LENGTH_LONG).show();
					loading = false;
					end_of_page = true;
					swipeLayout.setRefreshing(false);
				}
				break;
			case GET_INVITE_LABLE_LINK: // invite label and link
				// Requires both the HTTP status and the body's status to be 200; each field is
				// saved only if it is non-empty and not the literal text "null", so missing values
				// keep what was stored before.
				if (200 == response.httpStatus && 200 == response.status) {
					helper = new PrefHelper(MainApplication.applicationContext);
					if (!TextUtils.isEmpty(response.personal_link)
							&& !"null".equalsIgnoreCase(response.personal_link)) {
						helper.setString("prefinvitelink",
								response.personal_link);
					}
					if (!TextUtils.isEmpty(response.invite_text)
							&& !"null".equalsIgnoreCase(response.invite_text)) {
						// The header label and button are updated in place as well as saved, so
						// the new text shows without rebuilding the view.
						invite_text = response.invite_text;
						tv_invite.setText(invite_text);
						helper.setString("prefinvitelbltxt",
								response.invite_text);
					}
					if (!TextUtils.isEmpty(response.share_text)
							&& !"null".equalsIgnoreCase(response.share_text)) {
						helper.setString("prefsharetext", response.share_text);
					}
					if (!TextUtils.isEmpty(response.invite_id)
							&& !"null".equalsIgnoreCase(response.invite_id)) {
						helper.setString("prefinviteid", response.invite_id);
					}
					if (!TextUtils.isEmpty(response.invite_btn_text)
							&& !"null"
									.equalsIgnoreCase(response.invite_btn_text)) {
						btn_text = response.invite_btn_text;
						btn_invite.setText(btn_text);
						helper.setString("prefinvitelblbtntxt", btn_text);
					}
					helper.setBoolean("isverify", response.verifystatus);
					if (!TextUtils.isEmpty(response.authtoken)
							&& !response.authtoken.equalsIgnoreCase("false")) {
						helper.setString("authtoken", response.authtoken);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
