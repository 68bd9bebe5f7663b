/*
 * Shows a paged list of upcoming contests, each row built from an ordered map whose entries appear
 * as a bold label above a value. The type argument, held in whichContest, picks which contests
 * Controller requests and which empty-list message appears. onScroll requests the next page when
 * the user nears the bottom, and ResponseHandler appends the returned maps through the adapter.
 * loading and end_of_page gate further requests between the two. A progress dialog is shown when
 * the list is set up and closed by the first contest reply.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import java.util.Map;

public class FragmentNextContest extends Fragment  implements AbsListView.OnScrollListener{
	TextView tvNoContest;
	private ListView list;
	private ProgressDialog progress;

	NextComtestListAdapter nextContestAdapter;
	/**
	 * Holds the fragment directly; handleMessage writes to its paging flags, adapter and
	 * tvNoContest.
	 */
	private ResponseHandler handler = new ResponseHandler(FragmentNextContest.this);
	/**
	 * Last page requested; starting at 0 makes the first request ask for page 1.
	 */
	int page = 0;
	boolean loading = false;
	boolean end_of_page =false;
	private int visibleThreshold =5;
	/**
	 * A value of 0 picks the hourly empty message and any other value the daily one; it is also
	 * sent with each request.
	 */
	int whichContest = 0;
	
	public static FragmentNextContest newInstance(int i) {
		FragmentNextContest f = new FragmentNextContest();
		final Bundle bdl = new Bundle();
		bdl.putInt("type", i);
		f.setArguments(bdl);
		f.setHasOptionsMenu(true);
		return f;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_next_contest, null);
		list = (ListView) v.findViewById(R.id.list);
		tvNoContest = (TextView)v.findViewById(R.id.tvNoContest);
		whichContest = getArguments().getInt("type");
		
		return v;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fields outlive the view when it is recreated for the same instance. Resetting them here
		// keeps an old end_of_page or page from blocking or skipping loads for the new list.
		page = 0;
		loading = false;
		end_of_page = false;
		list.setOnScrollListener(this);
		// Each setup gives the adapter a fresh, empty list, so rows from an earlier view are not
		// shown again.
		nextContestAdapter = new NextComtestListAdapter(new ArrayList<LinkedHashMap<String,String>>(), getActivity());
		list.setAdapter(nextContestAdapter);
		showProgress();
	}

	void showProgress(){
		try{
			progress = ProgressDialog.show(getActivity(), null, "Please wait...");
			progress.setCancelable(false);
		}catch(Exception e){}
	}

	void dismissProgress(){
		try{
			if(progress != null && progress.isShowing()){
				progress.dismiss();
				progress = null;
			}
		}catch(Exception e){}
	}
	
	public String getFormattedDate(long date) {
		String formattedDate = "";
		try {
			Date netDate = (new Date(date));

			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
			formattedDate = sdf.format(netDate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return formattedDate;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: 3 rows, all 3 visible, first at 0 gives 3 - 3 = 0 <= 0 + 5. So a short page
		// triggers the next request as soon as it is shown, and that request's empty reply then
		// sets end_of_page.
		if(!end_of_page &&  !loading 
				&& ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))) {
			// End has been reached
			page++;
			new Controller().getFutureContest(handler, page, whichContest);
			loading = true;
		}		
	}

	/**
	 * Binds each map to a row, drawing one label-and-value pair per entry; the row's ViewHolder is
	 * kept in its tag.
	 */
	static class NextComtestListAdapter extends BaseAdapter{
		ArrayList<LinkedHashMap<String, String>> arrayList;
		Context mContext;
		public NextComtestListAdapter(ArrayList<LinkedHashMap<String, String>> arrayList2, Context mContext) {
			super();
			this.arrayList = arrayList2;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {		
			return (null == arrayList)? 0 : arrayList.size();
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
			final ViewHolder holder;
			if(null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_next_contest, null);
				holder.parentlayout = (LinearLayout) convertView.findViewById(R.id.layout_child);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows still hold the child views of their previous item. Clearing them first
			// stops entries from piling up.
			holder.parentlayout.removeAllViews();
			LinkedHashMap<String, String> map = arrayList.get(position);
			// LinkedHashMap keeps insertion order, so the fields appear in the order the reply
			// built the map. Each entry adds a vertical pair of TextViews with the key in bold.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				LinearLayout layout = new LinearLayout(mContext);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				
				TextView tv1 = new TextView(mContext);
				tv1.setText(entry.getKey());
				tv1.setTypeface(null, Typeface.BOLD);
				layout.addView(tv1);
				TextView tv2 = new TextView(mContext);
				tv2.setText(entry.getValue());
				layout.addView(tv2);

				holder.parentlayout.addView(layout);
			}
			convertView.setTag(holder);
			return convertView;
		}
		/**
		 * Appends without notifying the list; the handler calls notifyDataSetChanged right after.
		 */
		public void addToDataSrc(ArrayList<LinkedHashMap<String, String>> ContestList) {
			arrayList.addAll(ContestList);	
		}
	}

	static class ResponseHandler extends Handler {

	    final FragmentNextContest fragment;
	    
	    ResponseHandler(FragmentNextContest next){
	        super();
	        this.fragment = next;
	    }
	    
	    @Override
		public void handleMessage(Message msg) { 
	    	super.handleMessage(msg);
	    	int what = msg.what;
	    	Response response = (Response) msg.obj;
	    	
	    	switch (what) {
	    	case GET_FUTURE_CONTEST:
	    		// Closed for every contest reply, before the result is checked, so the dialog goes
	    		// away on success and failure alike.
	    		fragment.dismissProgress();
	    		// An error message is shown as a toast and ends paging.
	    		if(!TextUtils.isEmpty(response.errorMessage)){
					Toast.makeText(MainApplication.applicationContext, response.errorMessage, Toast.LENGTH_LONG).show();
					fragment.loading = false;
					fragment.end_of_page = true;
				}else{
					if(200 == response.httpStatus){
						if(200 == response.status ){
							PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
		                	helper.setBoolean("isverify", response.verifystatus);
		                	if(!TextUtils.isEmpty(response.authtoken) && !(response.authtoken.equalsIgnoreCase("false"))){
		                		helper.setString("authtoken", response.authtoken);
		                	}
	        				// A non-empty page is appended and loading is cleared so scrolling can
	        				// fetch the next one.
	        				if(null != response.ContestList && response.ContestList.size() > 0 ){
	        					fragment.loading = false;
	        					fragment.nextContestAdapter.addToDataSrc(response.ContestList);
	        					fragment.nextContestAdapter.notifyDataSetChanged();;
	        					fragment.tvNoContest.setVisibility(View.GONE);
	        				}else{
	        					// An empty page 1 means there are no contests, so the message is
	        					// chosen by whichContest. An empty later page only ends paging.
	        					if(fragment.page == 1){
	        						fragment.tvNoContest.setVisibility(View.VISIBLE);
	        						if(fragment.whichContest == 0){
	        							fragment.tvNoContest.setText("Upcoming hourly contests will be announced here.");
	        						}else{
	        							fragment.tvNoContest.setText("Upcoming daily contests will be announced here.");
	        						}
		    	    				fragment.loading = false;
		    	    				fragment.end_of_page = true;
	        					}else{
	        						fragment.loading = false;
	        						fragment.end_of_page = true;
	        					}                					
	        				}  
	        			}else{
	        				fragment.loading = false;
						fragment.end_of_page = true;
	        			}
	        		}else{
	        			fragment.loading = false;
	        			fragment.end_of_page = true;
	        			// An httpStatus of -1 is treated as no connection and gets the
	        			// connectivity message. Any other code is shown with its httpMessage.
	        			if(response.httpStatus != -1)
	    					Toast.makeText(MainApplication.applicationContext, response.httpStatus+": "+
	    							response.httpMessage, Toast.LENGTH_LONG).show();
	    					else					
	    						Toast.makeText(MainApplication.applicationContext, "Unable to connect, Please check internet connectivity and try again.", Toast.LENGTH_LONG).show();
				}
			}
	    	// The contest case has no break and also reaches this branch, which has no statements,
	    	// so nothing more happens.
	    	default:
	    		
	    	}

	    }
	}

	/**
	 * Holds the container that getView empties and refills with one label-and-value pair per map
	 * entry.
	 */
	static class ViewHolder {
		LinearLayout parentlayout;
	}
}
