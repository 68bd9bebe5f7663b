// Stand-in for appcompat-v7's ActionBar (with Tab and TabListener) over the framework's
// android.app.ActionBar; tab callbacks get a support-v4 FragmentTransaction.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class ActionBar {
    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;
    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

    private final FragmentActivity mActivity;
    private final android.app.ActionBar mBar;

    ActionBar(FragmentActivity activity, android.app.ActionBar bar) {
        mActivity = activity;
        mBar = bar;
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        mBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
    }

    public void setTitle(int resId) {
        mBar.setTitle(resId);
    }

    public void hide() {
        mBar.hide();
    }

    public void setNavigationMode(int mode) {
        mBar.setNavigationMode(mode);
    }

    public Tab newTab() {
        return new Tab(mBar.newTab());
    }

    public void addTab(Tab tab) {
        mBar.addTab(tab.mTab);
    }

    public void setSelectedNavigationItem(int position) {
        mBar.setSelectedNavigationItem(position);
    }

    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    public class Tab implements android.app.ActionBar.TabListener {
        final android.app.ActionBar.Tab mTab;
        private TabListener mListener;

        Tab(android.app.ActionBar.Tab tab) {
            mTab = tab;
        }

        public Tab setText(CharSequence text) {
            mTab.setText(text);
            return this;
        }

        public Tab setTabListener(TabListener listener) {
            mListener = listener;
            mTab.setTabListener(this);
            return this;
        }

        public int getPosition() {
            return mTab.getPosition();
        }

        @Override
        public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction unused) {
            FragmentTransaction ft = begin();
            mListener.onTabSelected(this, ft);
            end(ft);
        }

        @Override
        public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction unused) {
            FragmentTransaction ft = begin();
            mListener.onTabUnselected(this, ft);
            end(ft);
        }

        @Override
        public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction unused) {
            FragmentTransaction ft = begin();
            mListener.onTabReselected(this, ft);
            end(ft);
        }

        private FragmentTransaction begin() {
            return mActivity.getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
        }

        private void end(FragmentTransaction ft) {
            if (!ft.isEmpty()) {
                ft.commit();
            }
        }
    }
}
