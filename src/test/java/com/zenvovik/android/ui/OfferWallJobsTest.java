/*
 * Runs the offer wall end to end on BaseActivity with a user signed up straight over HTTP in
 * signIn and stored in PrefHelper as registered. offersTab scrolls the offers list until every
 * page has loaded, the server's and then Fyber's. The tests then tap install and detail buttons,
 * follow the WebView, result and share flows, and confirm each credit by polling the server
 * balance through post. Each later screen is built from the intent the screen before it started.
 */
package com.zenvovik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenvovik.android.R;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.server.ZenvoVikServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferWallJobsTest {
    ZenvoVikServer server;
    String uid, token;

    @Before
    public void signIn() throws Exception {
        server = ZenvoVikServer.start();
        // Signs up directly instead of through Controller; the answer carries the uid in value1
        // and the token in value2.
        JSONObject user = post("signup/email", "email=offers@example.com&password=secret1&name=Asha");
        uid = user.getString("value1");
        token = user.getString("value2");
        PrefHelper pref = new PrefHelper(RuntimeEnvironment.getApplication());
        pref.setString("server_url", server.baseUrl());
        pref.setString("fyber_url", server.fyberUrl());
        // obrorio_url points at the same server here; this class starts no ObrorioServer.
        pref.setString("obrorio_url", server.baseUrl());
        pref.setString("uid", uid);
        pref.setString("authtoken", token);
        pref.setRegister(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void offersPageByPageThenFyberRefreshStartsOverInstallCreditsInstalledAppReported() throws Exception {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FragmentOffers offers = offersTab(base);
        ListView list = (ListView) base.findViewById(R.id.offerListView);
        // 13 server offers followed by 7 Fyber offers: position 12 is o13, position 13 is f1, and
        // fyber_page stands at 2 after loading.
        assertEquals(13 + 7, offers.offerListAdapter.getCount());
        assertEquals("o13", offer(offers, 12).getOffer_id());
        assertEquals("f1", offer(offers, 13).getOffer_id());
        assertEquals(2, offer(offers, 19).getFrom());
        assertEquals(2, offers.fyber_page);

        // onRefresh empties the adapter at once and loads again from the first server page, with
        // fyber_page back to 0.
        offers.onRefresh();
        assertEquals(0, offers.offerListAdapter.getCount());
        waitFor(() -> !offers.loading);
        assertEquals("o1", offer(offers, 0).getOffer_id());
        assertEquals(0, offers.fyber_page);

        offers.offerListAdapter.getView(0, null, list).findViewById(R.id.btn_install).performClick();
        WebView web = lastWebView(base);
        assertEquals(offer(offers, 0).getLink(), shadowOf(web).getLastLoadedUrl());
        String store = "market://details?id=" + offer(offers, 0).getPackage_name();
        shadowOf(web).getWebViewClient().onPageFinished(web, store);
        assertEquals(store, shadowOf(base).getNextStartedActivity().getDataString());
        waitFor(() -> "5".equals(post("balance", "").getString("value1")));
        assertEquals(1, post("history/downloads", "section=2").getJSONArray("value1").length());

        PackageInfo cabs = new PackageInfo();
        cabs.packageName = offer(offers, 2).getPackage_name();
        // Once the package is registered with the shadow package manager, install only shows a
        // toast and adds no WebView, so the last one is still the earlier WebView.
        shadowOf(base.getPackageManager()).installPackage(cabs);
        offers.offerListAdapter.getView(2, null, list).findViewById(R.id.btn_install).performClick();
        assertEquals("Cab Rides is already installed on your phone.", ShadowToast.getTextOfLatestToast());
        assertEquals(web, lastWebView(base));

        // The list's single header is the invite view, which switches the pager to page 2.
        assertEquals(1, list.getHeaderViewsCount());
        base.findViewById(R.id.invite_header_view).performClick();
        assertEquals(2, ((ViewPager) base.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void offerDetailButtonsPerProvider() throws Exception {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FragmentOffers offers = offersTab(base);
        // Tapping row 7 opens the detail for a result with request code 101 and the row's
        // position.
        offers.offerListAdapter.getView(7, null, null).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(base).getNextStartedActivityForResult();
        assertEquals(101, opened.requestCode);
        assertEquals(7, opened.intent.getIntExtra("position", -1));

        // tapDetail reuses that intent with other positions; each offer's button is expected to
        // act by its provider: finish with RESULT_OK, open ShareActivity, open
        // ClickOffersListActivity, show a toast, write a log line, or load the link.
        OfferDetailActivity detail = tapDetail(opened.intent, 7);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        detail = tapDetail(opened.intent, 8);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(offer(offers, 8).getLink(), next.getStringExtra("offer_link"));
        detail = tapDetail(opened.intent, 1);
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClickOffersListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o2", next.getStringExtra("offer_id"));
        assertTrue(detail.isFinishing());
        tapDetail(opened.intent, 9);
        assertEquals("No campaigns available right now. Please check again shortly", ShadowToast.getTextOfLatestToast());
        tapDetail(opened.intent, 10);
        // The Woobi log line must end with "client zenvovik_ZV" followed by the uid.
        assertTrue(ShadowLog.getLogsForTag("Woobi").get(0).msg.endsWith("client zenvovik_ZV" + uid));
        tapDetail(opened.intent, 11);
        assertEquals(1, ShadowLog.getLogsForTag("Supersonic").size());
        tapDetail(opened.intent, 12);
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("unavailable button_clicked")));
        detail = tapDetail(opened.intent, 3);
        assertEquals(offer(offers, 3).getLink(), shadowOf(lastWebView(detail)).getLastLoadedUrl());
        waitFor(() -> "4".equals(post("balance", "").getString("value1")));
        tapDetail(opened.intent, 14); // a Fyber feed offer: Fit Tracker, payout 4
        waitFor(() -> "8".equals(post("balance", "").getString("value1")));

        // Returning RESULT_OK for the detail's request moves the pager to page 2.
        shadowOf(base).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(2, ((ViewPager) base.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void clickOffersPageByPageInstallAndDetailShareSendsAndOpensTheLink() throws Exception {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FragmentOffers offers = offersTab(base);
        // Row 1's install opens ClickOffersListActivity, built here from the intent the offers tab
        // started.
        offers.offerListAdapter.getView(1, null, null).findViewById(R.id.btn_install).performClick();
        ClickOffersListActivity clicks = Robolectric.buildActivity(ClickOffersListActivity.class,
                shadowOf(base).getNextStartedActivity()).setup().get();
        assertEquals("Shop Deals", clicks.getActionBar().getTitle());
        ListView rows = (ListView) clicks.findViewById(R.id.listview_offers);
        // Scrolls to the last row up to 5 times until end_of_page, waiting for each load; seven
        // rows are expected, the last being o26.
        for (int i = 0; i < 5 && !clicks.end_of_page; i++) {
            rows.setSelection(rows.getCount() - 1);
            waitFor(() -> !clicks.loading);
        }
        assertEquals(7, clicks.offerListAdapter.getCount());
        OfferVO last = (OfferVO) clicks.offerListAdapter.getItem(6);
        assertEquals("o26", last.getOffer_id());
        clicks.offerListAdapter.getView(6, null, rows).findViewById(R.id.install_button).performClick();
        assertEquals(last.getLink(), shadowOf(lastWebView(clicks)).getLastLoadedUrl());
        waitFor(() -> "4".equals(post("balance", "").getString("value1")));
        // Tapping row 5 opens the detail with all seven offers and position 5.
        clicks.offerListAdapter.getView(5, null, rows).performClick();
        Intent detail = shadowOf(clicks).getNextStartedActivity();
        assertEquals(7, detail.getParcelableArrayListExtra("offer_list").size());
        assertEquals(5, detail.getIntExtra("position", -1));

        offers.offerListAdapter.getView(8, null, null).findViewById(R.id.btn_install).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(base).getNextStartedActivity())
                .setup().get();
        String link = offer(offers, 8).getLink();
        share.findViewById(R.id.share_button).performClick();
        // The share button starts an intent wrapping a send intent in EXTRA_INTENT, whose text
        // must end with a space and the offer link.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
        share.findViewById(R.id.share_open).performClick();
        assertEquals(link, shadowOf(lastWebView(share)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, lastWebView(share).getVisibility());
    }

    // The offers tab with every page loaded: the server's, then Fyber's
    static FragmentOffers offersTab(BaseActivity base) throws Exception {
        // Keeps the last FragmentOffers among the manager's fragments, passing over fragments of
        // other types.
        FragmentOffers tab = null;
        for (Object f : base.getSupportFragmentManager().getFragments())
            tab = f instanceof FragmentOffers ? (FragmentOffers) f : tab;
        final FragmentOffers offers = tab;
        ListView list = (ListView) base.findViewById(R.id.offerListView);
        waitFor(() -> offers.offerListAdapter.getCount() > 0 && !offers.loading);
        // Selecting the last row counts as scrolling to the end, which makes the tab ask for its
        // next page; at most 10 pages are read.
        for (int i = 0; i < 10 && !offers.end_of_page; i++) {
            list.setSelection(list.getCount() - 1);
            waitFor(() -> !offers.loading);
        }
        return offers;
    }

    static OfferDetailActivity tapDetail(Intent opened, int position) {
        OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class,
                new Intent(opened).putExtra("position", position)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's views carry their position as tag, so findViewWithTag finds the one to click
        // for that offer.
        detail.pager.findViewWithTag(position).performClick();
        return detail;
    }

    static WebView lastWebView(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The WebView is taken to be the last child added to android.R.id.content.
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }

    static OfferVO offer(FragmentOffers offers, int position) {
        return (OfferVO) offers.offerListAdapter.getItem(position);
    }

    JSONObject post(String path, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        // Every request begins with uid and authtoken; empty params leave a trailing "&".
        out.write(("uid=" + uid + "&authtoken=" + token + "&" + params).getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        // The "\\A" delimiter makes next return the whole stream as one token.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits up to 10 s of real time: each round moves the looper clock 50 ms so delayed posts
        // run, checks the condition, then sleeps 20 ms for network threads, and fails with "timed
        // out" at the end.
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            Thread.sleep(20);
        } while (System.nanoTime() < end);
        assertTrue("timed out", false);
    }
}
