// Stand-in for MobileAppTracker (TUNE SDK 3.x): keeps the user id and measured actions in memory; nothing is sent.
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    public String userId;
    public final List<String> actions = new ArrayList<>();

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setUserEmail(String userEmail) {
    }

    public void setUserName(String userName) {
    }

    public void setGender(int gender) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhoneNumber(String phoneNumber) {
    }

    public void setFacebookUserId(String facebookUserId) {
    }

    public void setGoogleUserId(String googleUserId) {
    }

    public void measureAction(String action) {
        actions.add(action);
    }
}
