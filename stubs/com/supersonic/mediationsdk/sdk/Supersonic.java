// Stand-in for the Supersonic mediation agent: no ad server, so the offer wall has no campaign
// and nothing is shown.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.util.Log;

public class Supersonic {
    private Activity resumed;
    /**
     * Empty here; Supersonic initializes the offer wall for this app key and user.
     */
    public void initOfferwall(Activity activity, String appKey, String userId) {
    }

    public void onResume(Activity activity) {
        resumed = activity;
    }

    public void onPause(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }

    public void showOfferwall() {
        Log.i("Supersonic", "No offerwall campaign available for " + resumed);
    }
}
