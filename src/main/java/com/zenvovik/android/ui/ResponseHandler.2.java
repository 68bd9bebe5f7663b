package com.zenvovik.android.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;

class ResponseHandler extends Handler {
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
		case 112:
			walletHistory.dismissLoading();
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
						
						if (!TextUtils.isEmpty(response.authtoken)&&
								!response.authtoken.equalsIgnoreCase("false")) {
							pref.setString("authtoken", response.authtoken);
						}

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
