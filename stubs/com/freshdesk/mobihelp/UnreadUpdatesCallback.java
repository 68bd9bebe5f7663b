// Stand-in for Freshdesk Mobihelp's unread-count callback.
package com.freshdesk.mobihelp;

public interface UnreadUpdatesCallback {
    void onResult(MobihelpCallbackStatus status, Integer count);
}
