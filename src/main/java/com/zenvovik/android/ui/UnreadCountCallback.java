package com.zenvovik.android.ui;

import android.util.Log;

import com.freshdesk.mobihelp.MobihelpCallbackStatus;
import com.freshdesk.mobihelp.UnreadUpdatesCallback;

/**
 * Receives the unread count from the help desk library and passes it to the activity's navigation
 * drawer.
 */
class UnreadCountCallback implements UnreadUpdatesCallback {
    final BaseActivity activity;

    UnreadCountCallback(BaseActivity activity) {
        this.activity = activity;
    }

    public void onResult(MobihelpCallbackStatus status, Integer count) {
        Log.i(BaseActivity.TAG, "onResult mobihelp count = " + count);
        // count is passed on as received, even when null.
        this.activity.mNavigationDrawerFragment.notifyDatasetChanged(count, 1);
    }
}
