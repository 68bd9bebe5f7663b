// Stand-in for Freshdesk Mobihelp: no support server. The unread count is what a test set with
// setUnreadCount (0 by default); opening the feedback screen is only counted.
package com.freshdesk.mobihelp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Mobihelp {
    private static int unreadCount;
    public static int feedbackShown;

    public static void setUnreadCount(int count) {
        unreadCount = count;
    }

    public static int getUnreadCount(Context context) {
        return unreadCount;
    }

    public static void getUnreadCountAsync(Context context, final UnreadUpdatesCallback callback) {
        final int count = unreadCount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(MobihelpCallbackStatus.STATUS_SUCCESS, count);
            }
        });
    }

    public static void showFeedback(Context context) {
        feedbackShown++;
    }
}
