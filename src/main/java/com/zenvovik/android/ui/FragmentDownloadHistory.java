/*
 * Shows a paged list of download-history entries for the section passed to newInstance, fetching
 * more pages as the user scrolls near the bottom. onScroll increments page and asks Controller for
 * that page, passing ResponseHandler. handleMessage then appends the returned entries to
 * historyArrayList, which the adapter shares, and clears loading. The loading flag blocks a second
 * request while one is pending, and end_of_page blocks all further requests once a reply is empty
 * or fails. A progress dialog that cannot be cancelled is shown when the list is set up and closed
 * by the first handled reply.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.DownloadHistoryVO;
import com.zenvovik.android.util.PrefHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragmentDownloadHistory extends Fragment implements android.widget.AbsListView.OnScrollListener{

	TextView tvAppHistory;
	ProgressDialog progress;
	private ListView listview;
	DownloadHistoryListAdapter historyAdapter ;
	/**
	 * Created with the fragment so it exists before any request is sent. It keeps only a weak
	 * reference, so replies that arrive after the fragment has been collected are dropped.
	 */
	private final ResponseHandler handler = new ResponseHandler(this);
	/**
	 * The adapter is given this same list object, so entries it appends through addToDataSrc land
	 * in this field.
	 */
	private ArrayList<DownloadHistoryVO> historyArrayList = new ArrayList<DownloadHistoryVO>();
	public static final int FRAGMENT_ALL_TIME = 2;
	public static final int FRAGMENT_TODAY = 1;
	/**
	 * Read from the arguments in onCreateView and sent with every page request.
	 */
	private int section;
	/**
	 * Holds the last page requested. Starting at 0 makes the first request ask for page 1, and the
	 * handler checks page == 1 to tell an empty history apart from the end of a longer list.
	 */
	int page = 0;
	boolean loading = false;
	boolean end_of_page =false;
	/**
	 * How many rows from the bottom of the list the next page is requested.
	 */
	private int visibleThreshold =5;
	/**
	 * Stores section under "section", which onCreateView reads back. Building the fragment through
	 * the empty constructor leaves getArguments() null there.
	 */
	public static FragmentDownloadHistory newInstance(final int section) {
		final FragmentDownloadHistory f = new FragmentDownloadHistory();
		final Bundle bdl = new Bundle();
		bdl.putInt("section", section);
		f.setArguments(bdl);
		f.setHasOptionsMenu(true);
		return f;
	}

	public FragmentDownloadHistory(){
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_downloadhistory, null);
		section = getArguments().getInt("section");
		tvAppHistory = (TextView) v.findViewById(R.id.tvAppHistory);
		listview = (ListView) v.findViewById(R.id.list);

		return v;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is attached before there are any rows. With an empty list the check in
		// onScroll holds (0 - 0 <= 0 + 5), so the first scroll report requests page 1.
		listview.setOnScrollListener(this);
		historyAdapter = new DownloadHistoryListAdapter(historyArrayList, getActivity());
		listview.setAdapter(historyAdapter);
		showProgress();
	}

	/**
	 * ProgressDialog.show needs a live activity. Any exception, for example from a null
	 * getActivity(), is swallowed and progress keeps its previous value.
	 */
	void showProgress(){
		try{
			progress = ProgressDialog.show(getActivity(), null, "Please wait...");
			progress.setCancelable(false);
		}catch(Exception e){}
	}

	/**
	 * progress is cleared after dismissal, so later calls do nothing until showProgress runs
	 * again.
	 */
	void dismissProgress(){
		try{
			if(progress != null && progress.isShowing()){
				progress.dismiss();
				progress = null;
			}
		}catch(Exception e){}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: 20 rows loaded, 8 visible, first visible at 7 gives 20 - 8 = 12 <= 7 + 5 = 12.
		// So page goes to 2 and that page is requested, and loading then blocks repeats until the
		// handler resets it.
		if(!end_of_page &&  !loading 
				&& ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))) {
			// End has been reached
			page++;
			new Controller().getDownloadHistory(handler, section, page);
			loading = true;
		}		
	}

	/**
	 * Binds each DownloadHistoryVO to a row showing the app name and time. The ViewHolder kept in
	 * the row's tag spares recycled rows a second round of findViewById calls.
	 */
	static class DownloadHistoryListAdapter extends BaseAdapter{
		ArrayList<DownloadHistoryVO> historyArrayList;
		Context mContext;
		public DownloadHistoryListAdapter(ArrayList<DownloadHistoryVO> mDownloadHistoryList, Context mContext) {
			super();
			this.historyArrayList = mDownloadHistoryList;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {		
			return (null == historyArrayList)? 0 : historyArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyArrayList.get(position);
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_download_history, null);
				holder.appName = (TextView) convertView.findViewById(R.id.tvAppName);
				holder.dateTime = (TextView) convertView.findViewById(R.id.tvDate);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			DownloadHistoryVO vo = historyArrayList.get(position);
			holder.appName.setText(vo.getAppName());
			holder.dateTime.setText(vo.getTime());
			// The tag is set on every bind, and recycled rows read it back in the else branch
			// above.
			convertView.setTag(holder);
			return convertView;
		}
		/**
		 * Appends without notifying the list, so callers must call notifyDataSetChanged
		 * afterwards, as the handler does.
		 */
		public void addToDataSrc(ArrayList<DownloadHistoryVO> downloadHistoryList2) {
			historyArrayList.addAll(downloadHistoryList2);
			
		}
	}

	static class ResponseHandler extends Handler {
	    
	    private final WeakReference<FragmentDownloadHistory> mFragment;
	    
	    public ResponseHandler(FragmentDownloadHistory fragment){
	        mFragment = new WeakReference<FragmentDownloadHistory>(fragment);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) { 
	        // If the fragment is gone, the whole message is ignored, including the progress
	        // dismissal.
	        final FragmentDownloadHistory fragment = mFragment.get();
	        if (fragment != null) {
	        	super.handleMessage(msg);
	        	
	        	int what = msg.what;
	        	Response response = (Response) msg.obj;
	        	
	        	// Runs for every message, before the request code is checked.
	        	fragment.dismissProgress();
	        	switch (what) {
	        	case GET_APP_DOWNLOAD_HISTORY:
	        		// An error message shows the retry text and ends paging, so no further page is
	        		// requested.
	        		if(!TextUtils.isEmpty(response.errorMessage)){
	        			fragment.tvAppHistory.setVisibility(View.VISIBLE);
	        			fragment.tvAppHistory.setText("Unable to get app download history, Please try again");
	    				fragment.loading = false;
	    				fragment.end_of_page = true;
	        		}else{
	        			if(200 == response.httpStatus){
	            			if(200 == response.status ){
	            				
	            				// On success the verify flag is always saved. The auth token is
	            				// saved only when it is non-empty and not "false".
	            				PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
	    	                	helper.setBoolean("isverify", response.verifystatus);
	    	                	if(!TextUtils.isEmpty(response.authtoken) && !(response.authtoken.equalsIgnoreCase("false"))){
	    	                		helper.setString("authtoken", response.authtoken);
	    	                	}
	                				// A non-empty page is appended and loading is cleared so the
	                				// next scroll can fetch more. An empty page ends paging, and
	                				// on page 1 it also reveals tvAppHistory with its layout text.
	                				if(null != response.downloadHistoryList && response.downloadHistoryList.size() > 0 ){
	                					fragment.loading = false;
	                					fragment.historyAdapter.addToDataSrc(response.downloadHistoryList);
	                					fragment.historyAdapter.notifyDataSetChanged();;
	                					fragment.tvAppHistory.setVisibility(View.GONE);
	                				}else{
	                					if(fragment.page == 1){
	                						fragment.tvAppHistory.setVisibility(View.VISIBLE);
	                	    				fragment.loading = false;
	                	    				fragment.end_of_page = true;
	                					}else{
	                						fragment.loading = false;
	                						fragment.end_of_page = true;
	                					}                					
	                				}    								
	                			}else{
	                				// An HTTP 200 whose body status is not 200 ends paging without
	                				// showing anything.
	                				fragment.loading = false;
	                				fragment.end_of_page = true;
	                			}
	                		}else{
	                			fragment.tvAppHistory.setVisibility(View.VISIBLE);
		    					fragment.tvAppHistory.setText("Unable to get app download history, Please try again");
			    				fragment.loading = false;
			    				fragment.end_of_page = true;
	                		}
	        		}
	        		break;
	        		
	        	default:
	        		
	        	}
	        }
	    }
	}

	/**
	 * Caches a row's two TextViews; the adapter stores it in the row's tag.
	 */
	static class ViewHolder {

		TextView appName;
		TextView dateTime;
	}

}
