/*
 * Shows a swipeable pager of offer cards passed in through the launching intent and runs a
 * provider-specific action when a card's amount or action button is tapped. onCreate reads the
 * stored balance, takes the offer list out of the intent, opens the pager at the given position
 * and starts an offer-wall request. That request's callback stores the returned intent in
 * offerIntent for later taps on fyber cards. The inner adapter builds each card from an OfferVO
 * and routes clicks to sharing, login, a list screen, an SDK offer wall or a browser. The from
 * extra changes behavior in several places: value 1 sends back, up and action taps to the login
 * screen, and value 2 with a single offer triggers its action at once.
 */
package com.zenvovik.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.util.CommonUtilities;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.PrefHelper;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.obrorio.android.Obrorio;
import com.woobi.Woobi;

import java.util.ArrayList;

public class OfferDetailActivity extends ActionBarActivity {
	static final String	TAG			= "ZenvoVik_" + OfferDetailActivity.class.getSimpleName();

	/**
	 * Wallet balance as a string, read from preferences in onCreate; the adapter parses it to add
	 * an offer's payout, so the default must stay a parseable number.
	 */
	String				amount		= "0.0";

	ArrayList<OfferVO>	_offerList;
	OffersPagerAdapter	pagerAdapter;
	ViewPager			pager;
	/**
	 * from is the launch-source extra (1 and 2 change navigation and click behavior), and curPos
	 * is the page to open first; both stay 0 when no offers were passed.
	 */
	int					from, curPos;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_detail_layout);

		CommonUtilities.setActionbar(getSupportActionBar());
		PrefHelper pref = new PrefHelper(this);
		amount = pref.getString("balance", "0.0");
		pager = (ViewPager) findViewById(R.id.offers_viewpager);

		_offerList = getIntent().getParcelableArrayListExtra("offer_list");
		// The list is removed from the intent once read, so later reads of this intent's extras no
		// longer carry it.
		getIntent().removeExtra("offer_list");
		if (_offerList != null && _offerList.size() > 0) {
			// position and from are read only when at least one offer arrived; otherwise both keep
			// 0 and no adapter is set.
			curPos = getIntent().getExtras().getInt("position");
			from = getIntent().getExtras().getInt("from");
			pagerAdapter = new OffersPagerAdapter(this, _offerList);
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(curPos);
		}
		// Requested on every create, and the result arrives asynchronously through
		// requestCallback. A fyber card tapped before onAdAvailable runs finds offerIntent null
		// and shows a toast instead.
		OfferWallRequester.create(requestCallback)
		.closeOnRedirect(true)
		.request(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics measures the time this screen is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The mediation instance is checked for null before the lifecycle call is forwarded;
		// onPause mirrors this.
		Supersonic mMediationAgent = SupersonicFactory.getInstance();
		if (mMediationAgent != null)
			mMediationAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Supersonic mMediationAgent = SupersonicFactory.getInstance();
		if (mMediationAgent != null)
			mMediationAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// With from 1, up navigation replaces this screen with the login screen, without the
			// offers, instead of only finishing.
			if (from == 1)
				startLoginActivity(false);
			else
				finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// With from 1 the login screen is started and this activity finished before the default
		// back handling runs.
		if (from == 1) {
			startLoginActivity(false);
		}
		super.onBackPressed();
	}

	/**
	 * Opens the share screen with the offer's text, link and hi-res image URI as extras; addParams
	 * is passed through as given.
	 */
	public void startShareAcitivity(String title, String teaser, String desc, String link, String imgUri,
			int addParams) {
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("teaser", teaser);
		intent.putExtra("message", desc);
		intent.putExtra("offer_link", link);
		intent.putExtra("offer_image_uri", imgUri);
		intent.putExtra("add_params", addParams);
		startActivity(intent);
	}
	
	/**
	 * Replaces this screen with the mobile login screen; with withOffers true the current list is
	 * forwarded under the same offer_list key this activity reads.
	 */
	final void startLoginActivity(boolean withOffers) {
		Intent intent = new Intent(this, LoginWithMobileActivity.class);
		if(withOffers)
		intent.putParcelableArrayListExtra("offer_list", _offerList);
		startActivity(intent);
		OfferDetailActivity.this.finish();
	}
	
	/* Define a callback listener */
	RequestCallback requestCallback = new RequestCallback() {
		/* Called when SDK contains Ads */
		@Override
		public void onAdAvailable(Intent intent) {
			// The stored intent is what a later fyber tap launches with startActivityForResult.
			Log.d(TAG, "Offers are available");
			/*
			 * Store the intent which contains Ad information
			 */
			offerIntent = intent;
		}

		/* Called when SDK does not contain Ads */
		public void onAdNotAvailable(AdFormat reason) {
		}

		/* Called when an error occured. */
		@Override
		public void onRequestError(RequestError requestError) {
		}

	};
	/**
	 * Null until the offer-wall request reports available offers; onClick checks it before
	 * launching.
	 */
	Intent offerIntent = null;

	/**
	 * Builds one card per offer and is itself the click listener for every card, finding the
	 * tapped offer through the position stored in each button's tag.
	 */
	class OffersPagerAdapter extends PagerAdapter implements View.OnClickListener {

		private Context mContext;
		private ArrayList<OfferVO> _offersList;
		private LayoutInflater inflater;
		/**
		 * Format patterns loaded once in the constructor and filled per card in instantiateItem.
		 */
		String time_to_payout_str = "", wallet_info="", offer_desc="";
		/**
		 * grey_color is loaded from the platform black color, not a grey resource.
		 */
		int red_color, green_color, grey_color;
		
		public OffersPagerAdapter(Context context, ArrayList<OfferVO> listArr) {
			this.mContext = context;
			this._offersList = listArr;
			time_to_payout_str = mContext.getResources().getString(R.string.time_to_payout);
			wallet_info = mContext.getResources().getString(R.string.label_wallet_info);
			offer_desc = mContext.getResources().getString(R.string.offer_desc);
			
			red_color = mContext.getResources().getColor(R.color.red_color);
			green_color = mContext.getResources().getColor(R.color.green_color);
			grey_color = mContext.getResources().getColor(android.R.color.black);

		}

		@Override
		public int getCount() {
			return OfferDetailActivity.this._offerList == null ? 0 : _offersList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the root layouts returned by instantiateItem, compared by identity; the
			// cast assumes that root is a RelativeLayout, as destroyItem also does.
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			OfferVO obj = _offersList.get(position);
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater.inflate(R.layout.offer_row_item, container, false);

			ImageView cThumb = (ImageView) viewLayout.findViewById(R.id.offer_lowres);
			ImageView teaserThumb = (ImageView) viewLayout.findViewById(R.id.offer_image_1);

			// The asset font is loaded again for each page; the amount is shown with a backtick
			// prefix in this font.
			Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Rupee_Foradian.ttf");
			Button offerAmt = (Button) viewLayout.findViewById(R.id.offer_amount);
			offerAmt.setTypeface(tf, Typeface.BOLD);
			offerAmt.setText("` " + obj.getPayout());

			Button btnAction = (Button) viewLayout.findViewById(R.id.btn_get);
			btnAction.setTypeface(tf, Typeface.BOLD);
			// Label choice: a non-empty server text wins; otherwise the provider picks INVITE,
			// SHARE or CLICK, and any other provider gets INSTALL.
			if(!TextUtils.isEmpty(obj.getBtnText())) {
				btnAction.setText(obj.getBtnText());
			} else if(obj.getProvider().equalsIgnoreCase("invite")){
				btnAction.setText("INVITE");
			} else if(obj.getProvider().equalsIgnoreCase("share")){
				btnAction.setText("SHARE");
			} else if(obj.getProvider().equalsIgnoreCase("click")){
				btnAction.setText("CLICK");
			} else {
				btnAction.setText("INSTALL");
			}

			TextView offerTeaser = (TextView) viewLayout.findViewById(R.id.tv_teaser);

			TextView offerTitle = (TextView) viewLayout.findViewById(R.id.tv_title);
			offerTitle.setText(obj.getTitle());

			TextView timeToPayout = (TextView) viewLayout.findViewById(R.id.tv_time_to_payout);
			TextView offerDesc = (TextView) viewLayout.findViewById(R.id.tv_desc);
			TextView tvWalletInfo = (TextView) viewLayout.findViewById(R.id.tv_wallet_info);

			// Without a bottom text, the wallet line shows balance plus payout: balance "10.5" and
			// payout "20" give 30.5, passed as a float to the wallet_info pattern. A non-numeric
			// balance or payout throws, is caught, and leaves the wallet line as inflated.
			if(TextUtils.isEmpty(obj.getBottonText())) {
				try {
					float myBal = Float.parseFloat(OfferDetailActivity.this.amount);
					float offerPayout = Float.parseFloat(obj.getPayout());
					tvWalletInfo.setTypeface(tf);
					tvWalletInfo.setText(String.format(wallet_info, (myBal + offerPayout)));
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				tvWalletInfo.setTypeface(tf);
				tvWalletInfo.setText(obj.getBottonText());
			}

			// from 2 offers get a red payout time formatted with time and payout plus a formatted
			// description; from 1 offers get a provider-based color with raw time and terms; other
			// from values leave both views untouched.
			if (obj.getFrom() == 2) {
				timeToPayout.setTextColor(red_color);
				timeToPayout.setText(String.format(time_to_payout_str, obj.getTime_to_payout(), obj.getPayout()));
				offerDesc.setText(String.format(offer_desc, obj.getTime_to_payout()));
			} else if (obj.getFrom() == 1) {
				if (obj.getProvider().equalsIgnoreCase("share") || obj.getProvider().equalsIgnoreCase("invite")) {
					timeToPayout.setTextColor(green_color);
				} else if (obj.getProvider().equalsIgnoreCase("fyber") 
						|| obj.getProvider().equalsIgnoreCase("woobi")
						|| obj.getProvider().equalsIgnoreCase("supersonic")) {
					timeToPayout.setTextColor(red_color);
				} else {
					timeToPayout.setTextColor(grey_color);
				}
				timeToPayout.setText(obj.getTime_to_payout());
				offerDesc.setText(obj.getTerms());
			}

			// Redeem and click offers show the second teaser in green, the offer-wall providers
			// show the main teaser in green, and every other provider shows it in black.
			if(obj.getProvider().equalsIgnoreCase("redeem") 
					|| obj.getProvider().equalsIgnoreCase("click")) {
				offerTeaser.setText(obj.getTeaser1());
				offerTeaser.setTextColor(green_color);
			} else if(obj.getProvider().equalsIgnoreCase("fyber") 
					|| obj.getProvider().equalsIgnoreCase("woobi")
					|| obj.getProvider().equalsIgnoreCase("supersonic")
					|| obj.getProvider().equalsIgnoreCase("obrorio")){
				offerTeaser.setText(obj.getTeaser());
				offerTeaser.setTextColor(green_color);
			} else {
				offerTeaser.setText(obj.getTeaser());
				offerTeaser.setTextColor(grey_color);
			}

			CommonUtilities.displayThumb(mContext, obj.getLowres(), cThumb);
			CommonUtilities.displayThumb(mContext, obj.getHires(), teaserThumb);

			// Both buttons carry the page position as tag, which onClick uses to look up the
			// offer.
			btnAction.setOnClickListener(this);
			offerAmt.setOnClickListener(this);
			btnAction.setTag(position); 
			offerAmt.setTag(position);

			// With from 2 and a single offer, the action fires while the page is being built, with
			// no tap needed.
			if(OfferDetailActivity.this.from == 2 && getCount()==1) {
				btnAction.performClick();
			}

			// The page must be added to the pager here; the returned view is the key later passed
			// to isViewFromObject and destroyItem.
			ViewPager vpContainer = (ViewPager) container;
			vpContainer.addView(viewLayout);

			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager vpContainer = (ViewPager) container;
			RelativeLayout vpLayout = (RelativeLayout) object;
			vpContainer.removeView(vpLayout);
		}

		/**
		 * Sends an analytics event under the fixed category ui_action, using category as the event
		 * action and action as the label.
		 */
		private void sendEvent(String category, String action) {
			EasyTracker tracker = EasyTracker.getInstance(mContext);
			tracker.send(MapBuilder.createEvent("ui_action",     // Event category (required)
					category,  // Event action (required)
					action,   // Event label
					null)            // Event value
					.build());
		}

		private void sendEventToVavia(final int eventType, final String provider, final String offerId, 
				final String offerName, final String packageName) {
			new Controller().sendEvents(eventType,
					provider,
					offerId, 
					offerName, 
					packageName);
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_get :
			case R.id.offer_amount:
				// The tag set in instantiateItem holds the page position.
				int pos = (Integer) v.getTag();
				OfferVO item = _offersList.get(pos);
				// from 1 takes precedence over the provider: every tap goes to login and forwards
				// the offer list.
				if(OfferDetailActivity.this.from == 1) {
					OfferDetailActivity.this.startLoginActivity(true);
				} else if(item.getProvider().equalsIgnoreCase("invite")) {
					// Invite returns RESULT_OK to the starting activity and closes this screen.
					OfferDetailActivity.this.setResult(RESULT_OK);
					OfferDetailActivity.this.finish();
				} else if(item.getProvider().equalsIgnoreCase("share")) {
					OfferDetailActivity.this.startShareAcitivity(item.getTitle(), item.getTeaser(), item.getTerms(), item.getLink(), 
							item.getHires(), item.getAddParams());
					OfferDetailActivity.this.finish();
				} else if(item.getProvider().equalsIgnoreCase("click")) {
					Intent intent = new Intent(mContext, ClickOffersListActivity.class);
					intent.putExtra("title", item.getTitle());
					intent.putExtra("offer_id", item.getOffer_id());
					OfferDetailActivity.this.startActivity(intent);
					OfferDetailActivity.this.finish();
				} else if(item.getProvider().equalsIgnoreCase("fyber")) {
					// offerIntent is set only once the request made in onCreate reports available
					// offers.
					if(OfferDetailActivity.this.offerIntent != null) {
						OfferDetailActivity.this.startActivityForResult(OfferDetailActivity.this.offerIntent, 1001);
					} else {
						Toast.makeText(mContext, "No campaigns available right now. Please check again shortly", Toast.LENGTH_SHORT).show();
					}
				} else if(item.getProvider().equalsIgnoreCase("woobi")) {
					PrefHelper pref = new PrefHelper(OfferDetailActivity.this);
					Woobi.showOffers(OfferDetailActivity.this, "YOUR_WOOBI_APP_ID", "zenvovik_" + pref.getString("prefinviteid",""));
				} else if(item.getProvider().equalsIgnoreCase("supersonic")) {
					SupersonicFactory.getInstance().showOfferwall();
				} else if(item.getProvider().equalsIgnoreCase("obrorio")) {
					// The library's event call is used only on API 14 and above; older devices get
					// a toast.
					if (android.os.Build.VERSION.SDK_INT >= 14) {
						Obrorio.event.buttonClicked("offerwall").fire();
					} else {
						Toast.makeText(mContext, "Your device is not supported by this campaign.", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Remaining providers open a link; if the offer's package is already
					// installed, a toast is shown and break leaves the switch, so no browser opens
					// and no event is sent.
					String title = item.getTitle();
					PackageManager pm = mContext.getPackageManager();
					PackageInfo info = null;
					if(pm != null) {
						try {
							// getPackageInfo throws for an unknown package; the empty catch lets
							// that case go on to opening the link.
							info = pm.getPackageInfo(item.getPackage_name(),PackageManager.GET_UNINSTALLED_PACKAGES);
							if(info != null) {
								Toast.makeText(mContext, String.format(OfferDetailActivity.this.getString(R.string.app_already_present), title), Toast.LENGTH_LONG).show();
								break;
							}
						} catch (Exception e) {

						}
					}
					// Redeem offers open link1; every other provider here opens link.
					if(item.getProvider().equalsIgnoreCase("redeem")) {
						CommonUtilities.startBrowser(item.getLink1(), item.getAddParams(), item.getShow(), OfferDetailActivity.this,true);
					} else {
						CommonUtilities.startBrowser(item.getLink(), item.getAddParams(), item.getShow(), OfferDetailActivity.this,true);
					}
					// from 2 offers are reported as fyber whatever their provider, and from 1
					// offers use their own provider name; both use event type 3, and other from
					// values send nothing.
					if(item.getFrom() == 2 ) {
						sendEvent("button_press", "offer_detail_install_FYBER");
						sendEventToVavia(3, "fyber", item.getOffer_id(), title, item.getPackage_name());
					} else if(item.getFrom() == 1) {
						sendEvent("button_press", "offer_detail_install");
						sendEventToVavia(3, item.getProvider(), item.getOffer_id(), title, item.getPackage_name());
					}
				}
				break;

			}
		}
	}
}
