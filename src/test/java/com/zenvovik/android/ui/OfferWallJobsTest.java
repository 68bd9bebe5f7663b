package com.zenvovik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferWallJobsTest {
    ZenvoVikServer server;
    String uid, token;

    @Before
    public void signIn() throws Exception {
        server = ZenvoVikServer.start();
        JSONObject user = post("signup/email", "email=offers@example.com&password=secret1&name=Asha");
        uid = user.getString("value1");
        token = user.getString("value2");
        PrefHelper pref = new PrefHelper(RuntimeEnvironment.getApplication());
        pref.setString("server_url", server.baseUrl());
        pref.setString("fyber_url", server.fyberUrl());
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
        FragmentOffers tab = null;
        for (Object f : base.getSupportFragmentManager().getFragments())
            tab = f instanceof FragmentOffers ? (FragmentOffers) f : tab;
        final FragmentOffers offers = tab;
        ListView list = (ListView) base.findViewById(R.id.offerListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return offers.offerListAdapter.getCount() > 0 && !offers.loading;
            }
        });
        for (int i = 0; i < 10 && !offers.end_of_page; i++) {
            list.setSelection(list.getCount() - 1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !offers.loading;
                }
            });
        }
        assertEquals(13 + 7, offers.offerListAdapter.getCount());
        assertEquals("o13", offer(offers, 12).getOffer_id());
        assertEquals("f1", offer(offers, 13).getOffer_id());
        assertEquals(2, offer(offers, 19).getFrom());
        assertEquals(2, offers.fyber_page);

        offers.onRefresh();
        assertEquals(0, offers.offerListAdapter.getCount());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !offers.loading;
            }
        });
        assertEquals("o1", offer(offers, 0).getOffer_id());
        assertEquals(0, offers.fyber_page);

        ViewGroup content = (ViewGroup) base.findViewById(android.R.id.content);
        offers.offerListAdapter.getView(0, null, list).findViewById(R.id.btn_install).performClick();
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(offer(offers, 0).getLink(), shadowOf(web).getLastLoadedUrl());
        String store = "market://details?id=" + offer(offers, 0).getPackage_name();
        shadowOf(web).getWebViewClient().onPageFinished(web, store);
        assertEquals(store, shadowOf(base).getNextStartedActivity().getDataString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "5".equals(post("balance", "").getString("value1"));
            }
        });
        assertEquals(1, post("history/downloads", "section=0").getJSONArray("value1").length());

        PackageInfo cabs = new PackageInfo();
        cabs.packageName = offer(offers, 2).getPackage_name();
        shadowOf(base.getPackageManager()).installPackage(cabs);
        int views = content.getChildCount();
        offers.offerListAdapter.getView(2, null, list).findViewById(R.id.btn_install).performClick();
        assertEquals("Cab Rides is already installed on your phone.", ShadowToast.getTextOfLatestToast());
        assertEquals(views, content.getChildCount());

        assertEquals(1, list.getHeaderViewsCount());
        base.findViewById(R.id.invite_header_view).performClick();
        assertEquals(2, ((ViewPager) base.findViewById(R.id.pager)).getCurrentItem());
    }

    static OfferVO offer(FragmentOffers offers, int position) {
        return (OfferVO) offers.offerListAdapter.getItem(position);
    }

    JSONObject post(String path, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("uid=" + uid + "&authtoken=" + token + "&" + params).getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(5).toNanos();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            Thread.sleep(20);
        } while (System.nanoTime() < end);
        assertTrue("timed out", false);
    }
}
