/*
 * Checks the wallet history, download history and contest screens against a ZenvoVikServer with a
 * user signed up in the @Before. Every request answers through one handler that keeps only the
 * latest Response, so answer waits for it and clears it, and each request must be answered before
 * the next is sent. install credits offers one at a time and confirms the resulting balance, which
 * gives the history screens rows in a known order.
 */
package com.zenvovik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.server.ZenvoVikServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryContestJobsTest {
    ZenvoVikServer server;
    /**
     * Written by the handler on the main thread and cleared by answer; null means the pending
     * request has not been answered yet.
     */
    Response last;
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            last = (Response) msg.obj;
        }
    };

    @Before
    public void signUp() throws Exception {
        server = ZenvoVikServer.start();
        PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
        pref.setString("server_url", server.baseUrl());
        new Controller().sendSignupEmail(handler, "asha@example.com", 0, "Asha", "secret1");
        Response r = answer();
        pref.setString("uid", r.uid);
        pref.setString("authtoken", r.authtoken);
    }

    @After
    public void stop() {
        server.stop();
    }

    Response answer() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return last != null;
            }
        });
        // Clearing last before returning stops an old answer from satisfying the next answer call.
        Response r = last;
        last = null;
        return r;
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of an idle and a 25 ms sleep, about 5 s; one more idle after the loop
        // delivers any message that arrived during the last sleep before the assert.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    static void awaitRows(final ListView list, final int rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == rows;
            }
        });
    }

    // Installs the offers as the offer screens report them (event 119) and waits until the wallet holds balance.
    void install(String balance, String... offerIds) throws Exception {
        for (String id : offerIds) { // one at a time, so the history keeps their order
            String before = balance();
            new Controller().sendEvents(1, "vavia", id, "", "");
            // The empty loop repeats the balance request, each a full round trip, up to 50 times
            // until the balance moves from before, so this credit is in before the next offer is
            // sent; a credit that never shows is caught by the assert below.
            for (int i = 0; i < 50 && before.equals(balance()); i++);
        }
        assertEquals(balance, balance());
    }

    String balance() throws Exception {
        new Controller().getBalance(handler);
        return answer().balance;
    }

    static ListView list(ViewPager pager, int tab) {
        // Asks the pager's adapter for that tab's fragment and looks up its R.id.list, so the
        // fragment's view must already exist.
        return (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void walletHistory() throws Exception {
        // With no history a "No history" dialog appears; its positive button is expected to set
        // RESULT_OK and finish the screen.
        WalletHistory empty = Robolectric.buildActivity(WalletHistory.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No history", shadowOf(alert).getTitle());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
        assertTrue(empty.isFinishing());

        // six credited offers and a recharge: seven entries, newest first, over two pages of five
        install("28", "o1", "o3", "o4", "o5", "o6", "o7");
        // A recharge of 3 out of 28 leaves 25 and adds the newest row.
        new Controller().getRecharge(handler, 1, "9812345678", "3");
        assertEquals(200, answer().status);
        WalletHistory wallet = Robolectric.buildActivity(WalletHistory.class).setup().get();
        ListView list = (ListView) wallet.findViewById(R.id.lv_history_wallet);
        awaitRows(list, 7);
        // Row 0 is the recharge, the newest entry, and row 6 the oldest credit, "Quick News" with
        // "` 5".
        View recharge = list.getAdapter().getView(0, null, list), news = list.getAdapter().getView(6, null, list);
        assertEquals("9812345678", text(recharge, R.id.tv_title_history_wallet));
        assertEquals("Status: SUCCESS", text(recharge, R.id.tv_history_status));
        assertEquals("Quick News", text(news, R.id.tv_title_history_wallet));
        assertEquals("` 5", text(news, R.id.tv_history_cr_dr));

        install("28", "o20"); // 25 after the recharge
        // onRefresh reloads the list, and the new credit must then sit on top as row 0 of 8.
        wallet.onRefresh();
        awaitRows(list, 8);
        assertEquals("Deals: Fashion", text(list.getAdapter().getView(0, null, list), R.id.tv_title_history_wallet));
    }

    @Test
    public void downloadHistory() throws Exception {
        AppDownloadHistoryActivity none = Robolectric.buildActivity(AppDownloadHistoryActivity.class).setup().get();
        final TextView noDownloads = (TextView) none.findViewById(R.id.tvAppHistory);
        // A new user has no downloads, so the tvAppHistory message must become visible.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return noDownloads.getVisibility() == View.VISIBLE;
            }
        });

        install("13", "o1", "o3");
        AppDownloadHistoryActivity downloads = Robolectric.buildActivity(AppDownloadHistoryActivity.class).setup().get();
        // Both tabs are expected to list the two installed offers with "Cab Rides" first.
        for (int tab = 0; tab < 2; tab++) {
            ListView list = list(downloads.viewpager, tab);
            awaitRows(list, 2);
            assertEquals("Cab Rides", text(list.getAdapter().getView(0, null, list), R.id.tvAppName));
        }
    }

    @Test
    public void contests() throws Exception {
        Intent intent = new Intent(MainApplication.applicationContext, ContestPagerActivity.class);
        // type 0 with position 2 opens the hourly pager on its third page; tabs 0, 1 and 2 hold
        // the previous, current and next contests.
        ContestPagerActivity hourly = Robolectric.buildActivity(ContestPagerActivity.class,
                intent.putExtra("type", 0).putExtra("position", 2)).setup().get();
        ViewPager pager = (ViewPager) hourly.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        ListView prev = list(pager, 0), current = list(pager, 1), next = list(pager, 2);
        awaitRows(prev, 1);
        awaitRows(current, 2);
        awaitRows(next, 1);
        assertEquals("{Contest=Hourly contest 09:00, Winner=Ravi, Pune}", prev.getAdapter().getItem(0).toString());
        // The current contest's second row is the user's standing: no rank and no installs before
        // any install.
        assertEquals("{Rank=-, Installs=0}", current.getAdapter().getItem(1).toString());
        assertEquals("{Contest=Hourly contest, Starts=11:00}", next.getAdapter().getItem(0).toString());

        // the refresh button asks again for the contest shown (124), with the standing after an install
        install("5", "o1");
        Button refresh = (Button) ((View) current.getParent()).findViewById(R.id.refresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        // The latest dialog is taken to be the progress shown by refresh; once it closes, the new
        // standing has arrived.
        final android.app.Dialog progress = ShadowDialog.getLatestDialog();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertEquals("{Rank=1, Installs=1}", current.getAdapter().getItem(1).toString());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // type 1 with no position opens on page 1; only tabs 0 and 1 are read, and refresh is
        // expected to be hidden here.
        intent = new Intent(MainApplication.applicationContext, ContestPagerActivity.class).putExtra("type", 1);
        pager = (ViewPager) Robolectric.buildActivity(ContestPagerActivity.class, intent).setup().get().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        current = list(pager, 1);
        prev = list(pager, 0);
        awaitRows(current, 1);
        awaitRows(prev, 1);
        assertEquals("{Contest=Daily contest, Prize=Rs. 200 recharge}", current.getAdapter().getItem(0).toString());
        assertEquals("{Contest=Daily contest, Winner=Asha, Delhi}", prev.getAdapter().getItem(0).toString());
        assertEquals(View.GONE, ((View) current.getParent()).findViewById(R.id.refresh).getVisibility());
    }

    @Test
    public void nextContestsLoadAgainWhenTheirViewIsRecreated() throws Exception {
        Intent intent = new Intent(MainApplication.applicationContext, ContestPagerActivity.class);
        ContestPagerActivity hourly = Robolectric.buildActivity(ContestPagerActivity.class,
                intent.putExtra("type", 0).putExtra("position", 2)).setup().get();
        ViewPager pager = (ViewPager) hourly.findViewById(R.id.pager);
        awaitRows(list(pager, 2), 1);
        // Keeps a reference to the fragment itself so its end_of_page can be watched after its
        // view is rebuilt.
        final FragmentNextContest next = (FragmentNextContest) pager.getAdapter().instantiateItem(pager, 2);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return next.end_of_page;
            }
        });
        FragmentManager fm = hourly.getSupportFragmentManager(); // as a return from the back stack does
        // Detaching destroys the fragment's view and attaching recreates it while end_of_page is
        // still true from the first load; the row must load again and no progress dialog may be
        // left showing.
        fm.beginTransaction().detach(next).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(next).commit();
        fm.executePendingTransactions();
        awaitRows(list(pager, 2), 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
