package com.zenvovik.android.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class BaseActivity$TabsPagerAdapter extends FragmentStatePagerAdapter {
    public BaseActivity$TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Always recreate pages when the data set changes
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return FragmentOffers.newInstance();
            case 1:
                return FragmentRecharge.newInstance();
            case 2:
                return FragmentInvite.newInstance();
            default:
                return null;
        }
    }

    public int getCount() {
        return 3;
    }
}
