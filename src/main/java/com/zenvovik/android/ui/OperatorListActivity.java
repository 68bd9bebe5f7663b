/*
 * Lets the user pick a mobile operator from a server-loaded list and returns the choice to the
 * caller. onCreate reads the which extra (1 prepaid, 2 postpaid), shows a non-cancelable progress
 * dialog and starts the matching Controller request. ResponseHandler receives the reply, dismisses
 * the dialog, stores verify and auth data in preferences and fills the adapter. Tapping a row
 * finishes with RESULT_OK and an intent carrying the row's shown name and its tagged operator
 * value.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.OperatorVO;
import com.zenvovik.android.util.PrefHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class OperatorListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	ListView list;
	OperatorListAdapter adapter;
	ProgressDialog progress;
	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity,
	 * the main thread.
	 */
	ResponseHandler handler = new ResponseHandler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form);
		if(getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		list = (ListView) findViewById(R.id.operator);
		list.setOnItemClickListener(this);

		// Starts with no data, so the list is empty until the response handler supplies operators.
		adapter = new OperatorListAdapter(null, this);
		list.setAdapter(adapter);
		Intent intent = getIntent();
		int oprValue = intent.getIntExtra("which", 0);
		// Any which value other than 1 or 2 shows a toast and sends no request; the screen stays
		// open with an empty list.
		if(oprValue == 1) {
			showProgress();
			new Controller().getPrepaidOperator(handler);
		} else if(oprValue == 2) {
			showProgress();
			new Controller().getPostpaidOperator(handler);
		} else Toast.makeText(this, "Invalid request", Toast.LENGTH_LONG).show();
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

	/**
	 * Creates a dialog only if none exists, so repeated calls do not stack dialogs; failures while
	 * showing it are ignored.
	 */
	void showProgress() {
		try {
			if(progress == null) {
				progress = ProgressDialog.show(this, null, "Please wait...");
				progress.setCancelable(false);
			}
		} catch(Exception e) {

		}
	}
	/**
	 * The reference is cleared only when the dialog was showing, which lets showProgress create a
	 * new one afterwards.
	 */
	void dismissProgress() {
		try {
			if(progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		} catch(Exception e) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String key = ((TextView) view).getText().toString();
		// The operator value is stored on the row view under R.string.tag
		String val = ((View) view).getTag(R.string.tag).toString();
		// The name and value go back to the caller as the key and value extras with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("key", key);
		intent.putExtra("value", val);
		setResult(RESULT_OK, intent);
		finish();
	}

	static class OperatorListAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<OperatorVO> operators;

		public OperatorListAdapter(ArrayList<OperatorVO> operatorsList, Context mainApp) {
			this.operators = operatorsList;
			this.mContext = mainApp;
		}

		@Override
		public int getCount() {
			return operators == null ? 0 : operators.size();
		}

		@Override
		public Object getItem(int position) {
			return operators.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Replaces the list reference only; callers must then call notifyDataSetChanged, as the
		 * response handler does.
		 */
		public void sestDataSrc(final ArrayList<OperatorVO> data) {
			operators = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Fresh rows get a new holder; recycled rows reuse the holder kept in the view's plain
			// tag, which every call sets again before returning.
			if(convertView == null) {
				holder = new ViewHolder();
				view = (View) LayoutInflater.from(mContext).inflate(R.layout.operator_item, null);
				holder.operatorName = (TextView) view.findViewById(R.id.name);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			OperatorVO obj = operators.get(position);
			holder.operatorName.setText(obj.getKey());
			// The operator value sits under the R.string.tag key beside the holder in the plain
			// tag; onItemClick reads it back from there.
			view.setTag(R.string.tag, obj.getValue());
			view.setTag(holder);
			return view;
		}
	}

	class ResponseHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Response resp = (Response) msg.obj;
			// The dialog is dismissed for every message, before the request code is checked.
			OperatorListActivity.this.dismissProgress();
			switch (what) {
			case GET_PREPAID:
			case GET_POSTPAID:
				// A non-empty error message wins over status codes. Otherwise only HTTP 200 with
				// status 200 updates preferences and the list; another status under HTTP 200 does
				// nothing, and a non-200 HTTP status shows its code and message.
				if(!TextUtils.isEmpty(resp.errorMessage)) {
					Toast.makeText(MainApplication.applicationContext, resp.errorMessage, Toast.LENGTH_LONG).show();
				} else {
					if (200 == resp.httpStatus) {
						if (200 == resp.status) {
							PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
		    				pref.setBoolean("isverify", resp.verifystatus);
		    				// The token is saved only when it is non-empty and not the string
		    				// false; otherwise any stored token is kept.
		    				if(!TextUtils.isEmpty(resp.authtoken) && !resp.authtoken.equalsIgnoreCase("false")) {
		    					pref.setString("authtoken", resp.authtoken);
		    				}
							OperatorListActivity.this.adapter.sestDataSrc(resp.operatorList);
							OperatorListActivity.this.adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(MainApplication.applicationContext, resp.httpStatus + ": " + resp.httpMessage, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	}

	static class ViewHolder {
		TextView	operatorName;
	}
}
