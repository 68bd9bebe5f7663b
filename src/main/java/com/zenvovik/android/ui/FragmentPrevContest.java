/*
 * Shows past contests by reusing the next-contest list fragment and replacing its paging.
 * Scrolling near the end of the list asks Controller for the next page of previous contests, and
 * the static ResponseHandler takes the GET_PREV_CONTEST reply. The handler clears the loading flag
 * and stops paging on any error or empty page. Otherwise it saves the verify status and any usable
 * auth token in preferences, then appends the contests to the inherited adapter. The loading and
 * end_of_page flags, shared with the parent, let onScroll start only one page request at a time.
 */
package com.zenvovik.android.ui;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;

// Past contests: the list of FragmentNextContest, paged from getPrevContest (GET_PREV_CONTEST)
public class FragmentPrevContest extends FragmentNextContest {
	private final ResponseHandler handler = new ResponseHandler(this);

	public static FragmentPrevContest newInstance(int i) {
		FragmentPrevContest f = new FragmentPrevContest();
		final Bundle bdl = new Bundle();
		bdl.putInt("type", i);
		f.setArguments(bdl);
		f.setHasOptionsMenu(true);
		return f;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A request starts when five or fewer rows remain below the visible ones. With 40 items, 8
		// visible and the first visible at 27, 40-8=32 <= 32, so the next page is requested.
		if (!end_of_page && !loading && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5))) {
			page++;
			new Controller().getPrevContest(handler, page, whichContest);
			loading = true;
		}
	}

	static class ResponseHandler extends Handler {
		final FragmentPrevContest fragment;

		ResponseHandler(FragmentPrevContest prev) {
			this.fragment = prev;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != GET_PREV_CONTEST)
				return;
			Response response = (Response) msg.obj;
			fragment.dismissProgress();
			fragment.loading = false;
			if (!TextUtils.isEmpty(response.errorMessage)) {
				Toast.makeText(MainApplication.applicationContext, response.errorMessage, Toast.LENGTH_LONG).show();
				fragment.end_of_page = true;
			} else if (200 != response.httpStatus) {
				fragment.end_of_page = true;
				// An httpStatus of -1 is taken to mean no connection was made, so the user gets
				// the connectivity message instead of a status code.
				Toast.makeText(MainApplication.applicationContext, response.httpStatus != -1
						? response.httpStatus + ": " + response.httpMessage
						: "Unable to connect, Please check internet connectivity and try again.", Toast.LENGTH_LONG).show();
			} else if (200 != response.status) {
				fragment.end_of_page = true;
			} else {
				PrefHelper helper = new PrefHelper(MainApplication.applicationContext);
				helper.setBoolean("isverify", response.verifystatus);
				if (!TextUtils.isEmpty(response.authtoken) && !(response.authtoken.equalsIgnoreCase("false")))
					helper.setString("authtoken", response.authtoken);
				if (null != response.ContestList && response.ContestList.size() > 0) {
					fragment.nextContestAdapter.addToDataSrc(response.ContestList);
					fragment.nextContestAdapter.notifyDataSetChanged();
					fragment.tvNoContest.setVisibility(View.GONE);
				} else {
					fragment.end_of_page = true;
					// Only an empty first page means there are no contests at all; an empty later
					// page just ends the paging.
					if (fragment.page == 1) {
						fragment.tvNoContest.setVisibility(View.VISIBLE);
						fragment.tvNoContest.setText(fragment.whichContest == 0
								? "Results of past hourly contests will be shown here."
								: "Results of past daily contests will be shown here.");
					}
				}
			}
		}
	}
}
