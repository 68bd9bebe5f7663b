/*
 * Shows one type of running contest, taken from the type argument, where 0 is treated as hourly
 * and any other value as daily. Each list row renders a map of label and value pairs. onCreateView
 * reads the type and onActivityCreated attaches an empty adapter and requests contest data. The
 * refresh button asks for current data using the contest id kept from the last successful reply.
 * Both replies reach ResponseHandler, which saves the verification flag and auth token to
 * preferences and either replaces the rows or shows an empty message. It also shows or hides
 * refresh and stores the new contest id.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class FragmentCurrentContest extends Fragment implements View.OnClickListener {

	private static final String TAG = "ZenvoVik_" + FragmentCurrentContest.class.getSimpleName();

	private ListView list;
	private ProgressDialog progress;
	private ResponseHandler handler = new ResponseHandler(this);
	String contest_number = "";
	Button refresh;
	TextView tvNoContest;
	CurrentComtestListAdapter curContestAdapter;
	int whichContest = 0;

	/**
	 * Arguments set here are read back in onCreateView, so the fragment should be created through
	 * this method or getArguments returns null there.
	 */
	public static FragmentCurrentContest newInstance(int currentContestType) {

		FragmentCurrentContest f = new FragmentCurrentContest();
		Bundle args = new Bundle();
		args.putInt("type", currentContestType);
		f.setArguments(args);
		f.setHasOptionsMenu(true);
		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_current_contest, null);

		tvNoContest = (TextView) view.findViewById(R.id.tvNocontest);
		list = (ListView) view.findViewById(R.id.list);
		refresh = (Button) view.findViewById(R.id.refresh);
		refresh.setOnClickListener(this);

		whichContest = getArguments().getInt("type");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so list and refresh already exist when the adapter is set and
		// the request is sent.
		showProgress();
		curContestAdapter = new CurrentComtestListAdapter(
				new ArrayList<LinkedHashMap<String, String>>(),
				getActivity());
		list.setAdapter(curContestAdapter);
		Controller controller = new Controller();
		// The first load uses getContestData; later refreshes call getCurrentContestData with
		// contest_number, which stays "" until a successful reply sets it.
		controller.getContestData(handler, whichContest); // 0-Hourly, 1-Daily
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			showProgress();
			Controller controller = new Controller();
			controller.getCurrentContestData(handler, contest_number,
					whichContest);
			break;
		default:
			break;
		}
	}

	void showProgress() {
		try {
			// Each call opens a new dialog and overwrites the field, so dismissProgress can only
			// close the most recent one.
			progress = ProgressDialog.show(getActivity(), null,
					"Please wait...");
			progress.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void dismissProgress() {
		try {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Created as a field initializer, so it binds to the looper of the thread that builds the
	 * fragment, and its updates run on that thread.
	 */
	static class ResponseHandler extends Handler {
		final FragmentCurrentContest fragment;

		ResponseHandler(FragmentCurrentContest activity) {
			this.fragment = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int messageId = msg.what;
			Response response = (Response) msg.obj;
			switch (messageId) {

			// The first load and a refresh give the same kind of reply and share one path.
			case GET_CONTEST_DATA:
			case GET_CURRENT_CONTEST_DATA:
				fragment.dismissProgress();
				/* Handle network connectivity errors */
				if (!TextUtils.isEmpty(response.errorMessage)) {
					// Toasts use the application context, so they do not need the fragment to be
					// attached.
					Toast.makeText(MainApplication.applicationContext, response.errorMessage,
									Toast.LENGTH_LONG).show();
					return;
				}

				if (200 == response.httpStatus) {
					if (200 == response.status) {

						PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
						// The verification flag is always saved, but the token is kept only when
						// it is non-empty and not the text "false" in any case, so otherwise the
						// stored token is left as it was.
						pref.setBoolean("isverify", response.verifystatus);
						if(!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false"))
							pref.setString("authtoken", response.authtoken);
						
						// A non-empty list replaces every row; a null or empty one clears the rows
						// and shows the empty message, with hourly text for type 0 and daily text
						// for any other type.
						if (response.ContestList != null
								&& response.ContestList.size() > 0) {

							fragment.curContestAdapter.addToDataSrc(response.ContestList);
							fragment.curContestAdapter.notifyDataSetChanged();
							fragment.tvNoContest.setVisibility(View.GONE);
						} else {
							fragment.curContestAdapter.arrayList.clear();
							fragment.curContestAdapter.notifyDataSetChanged();
							fragment.tvNoContest.setVisibility(View.VISIBLE);
							if(fragment.whichContest == 0) {
								fragment.tvNoContest.setText("No ongoing hourly contest!");
							} else {
								fragment.tvNoContest.setText("No ongoing daily contest!");
							}
						}

						if (response.isRefresh)
							fragment.refresh.setVisibility(View.VISIBLE);
						else
							fragment.refresh.setVisibility(View.GONE);

						// Saved for the next refresh request; any reply with 200 in both statuses
						// overwrites it, even with null.
						fragment.contest_number = response.contestid;
					}
				} else if(response.httpStatus != -1) /* HTTP error other than <no network> */
					Toast.makeText(MainApplication.applicationContext, response.httpStatus+": "+response.httpMessage,
									Toast.LENGTH_LONG).show();
				else/*If <no network> Error*/
					Toast.makeText(MainApplication.applicationContext, "Unable to connect, Please check internet connectivity and try again.",
									Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * Keeps one list instance for its whole life; addToDataSrc refills it in place, and
	 * notifyDataSetChanged must follow so the ListView redraws.
	 */
	static class CurrentComtestListAdapter extends BaseAdapter {
		ArrayList<LinkedHashMap<String, String>> arrayList;
		Context mContext;

		public CurrentComtestListAdapter(
				ArrayList<LinkedHashMap<String, String>> aL,
				Context aContext) {
			arrayList = aL;
			mContext = aContext;
		}

		@Override
		public int getCount() {
			return arrayList == null ? 0 : arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder containerView;
			if (convertView == null) {
				containerView = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.custom_container_layout, null);
				containerView.parentlayout = (LinearLayout) convertView
						.findViewById(R.id.container_parentlayout);
			} else
				containerView = (ViewHolder) convertView.getTag();

			// Every bind rebuilds the row's children from the map, so the old ones are removed
			// first, or a recycled row would keep the pairs of an earlier item.
			containerView.parentlayout.removeAllViews();

			LinkedHashMap<String, String> map = arrayList.get(position);
			// LinkedHashMap iterates in insertion order, so the pairs appear in the order the
			// reply filled the map, each as a bold key above its value.
			for (String key : map.keySet()) {
				LinearLayout childLayout = new LinearLayout(mContext);
				childLayout.setOrientation(LinearLayout.VERTICAL);
				childLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				TextView tvkey = new TextView(mContext);
				tvkey.setText(key);
				tvkey.setTypeface(null, Typeface.BOLD);
				childLayout.addView(tvkey);

				TextView tvvalue = new TextView(mContext);
				tvvalue.setText(map.get(key));

				childLayout.addView(tvvalue);

				containerView.parentlayout.addView(childLayout);
			}
			convertView.setTag(containerView);

			return convertView;
		}

		public void addToDataSrc(
				ArrayList<LinkedHashMap<String, String>> arraylist) {
			// Cleared and refilled rather than swapped, so the adapter keeps reading the same
			// list; passing that same list here would empty it before the copy.
			arrayList.clear();
			arrayList.addAll(arraylist);
		}
	}

	private static class ViewHolder {
		LinearLayout parentlayout;
	}

	/**
	 * Formats the time in the default time zone with English month names and a 12-hour clock with
	 * AM/PM; on an exception, the empty string is returned.
	 */
	public String getFormattedDate(long dateMillis) {
		String formattedDate = "";
		try {
			Date date = new Date(dateMillis);
			SimpleDateFormat sdff = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
			formattedDate = sdff.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formattedDate;
	}

	/**
	 * Same as getFormattedDate but gives only the hour, minutes and AM/PM marker.
	 */
	public String getCurrentContesstDate(long dateMillis) {
		String formattedDate = "";
		try {
			Date date = new Date(dateMillis);
			SimpleDateFormat sdff = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
			formattedDate = sdff.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formattedDate;
	}
}
