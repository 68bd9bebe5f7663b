/*
 * Sets up app-wide services when the process starts: crash reporting through Fabric, Parse with
 * its application keys, and a first location lookup. It keeps the application context in a static
 * field and holds a BaseActivity reference that its package can set.
 */
package com.zenvovik.android.ui;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.zenvovik.android.util.CommonUtilities;
import com.parse.Parse;

public class MainApplication extends Application {

	private final String TAG = "ZenvoVik_"
			+ MainApplication.class.getSimpleName();

	public BaseActivity baseActivity;
	
	public static Context applicationContext;

	public BaseActivity getBaseActivity() {
		return baseActivity;
	}

	void setBaseActivity(BaseActivity activity) {
		this.baseActivity = activity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		applicationContext = getApplicationContext();
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		
		CommonUtilities.getCurrentLocation(applicationContext);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.i(TAG, "onTerminate");
	}
}
