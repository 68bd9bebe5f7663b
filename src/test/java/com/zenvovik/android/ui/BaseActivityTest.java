/*
 * Drives BaseActivity, the launcher screen, against a ZenvoVikServer and an ObrorioServer started
 * for each test, with their URLs stored in PrefHelper. One test expects a new user to be sent on
 * to OfferDetailActivity with the offer list, or to LoginWithSocialActivity when the server is
 * down. The other signs up, earns a balance, marks the user registered, then checks the balance
 * view, the Fyber start and each navigation drawer entry. await, call, launched and click turn
 * asynchronous work and drawer taps into values a test can assert on.
 */
package com.zenvovik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.freshdesk.mobihelp.Mobihelp;
import com.zenvovik.android.R;
import com.zenvovik.android.network.Controller;
import com.zenvovik.android.network.Response;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.server.ZenvoVikServer;
import com.fyber.Fyber;
import com.obrorio.server.ObrorioServer;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    ZenvoVikServer server;
    /**
     * Created with the test instance and started on port 0 in setUp, so a free port is chosen and
     * read back through getUrl.
     */
    ObrorioServer obrorio = new ObrorioServer();
    PrefHelper pref;

    @Before
    public void setUp() throws Exception {
        server = ZenvoVikServer.start();
        pref = new PrefHelper(RuntimeEnvironment.getApplication());
        pref.setString("server_url", server.baseUrl());
        pref.setString("fyber_url", server.fyberUrl());
        obrorio.start(0);
        pref.setString("obrorio_url", obrorio.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        obrorio.stop();
    }

    /**
     * Polls up to 3000 rounds of 10 ms, about 30 s; the final assert fails the test if the
     * condition never became true.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call() && i < 3000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Waits until the activity finishes and returns the intent it started, which tells where it
     * sent the user.
     */
    static Intent launched(BaseActivity activity) throws Exception {
        await(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newUserMeetsTheFirstOfferOrElseTheSignInHub() throws Exception {
        Intent offer = launched(Robolectric.buildActivity(BaseActivity.class).setup().get());
        assertEquals(OfferDetailActivity.class.getName(), offer.getComponent().getClassName());
        // The forwarded intent carries from 1 and an offer_list whose first entry is expected to
        // be "Quick News".
        assertEquals(1, offer.getIntExtra("from", 0));
        ArrayList<OfferVO> offers = offer.getParcelableArrayListExtra("offer_list");
        assertEquals("Quick News", offers.get(0).getTitle());

        // With the server stopped, the second launch must fall back to the sign-in screen.
        server.stop();
        Intent hub = launched(Robolectric.buildActivity(BaseActivity.class).setup().get());
        assertEquals(LoginWithSocialActivity.class.getName(), hub.getComponent().getClassName());
    }

    interface Call { void send(Controller controller, Handler handler); }

    static Response call(Call call) throws Exception {
        final Response[] out = new Response[1];
        call.send(new Controller(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                out[0] = (Response) msg.obj;
            }
        });
        // await re-checks the array each round, so the handler's answer ends the wait as soon as
        // it arrives.
        await(() -> out[0] != null);
        return out[0];
    }

    static Intent click(BaseActivity activity, int position) {
        // The drawer's ListView is the first child of navigation_drawer; performItemClick passes
        // the position as both position and id.
        ListView drawer = (ListView) ((ViewGroup) activity.findViewById(R.id.navigation_drawer)).getChildAt(0);
        drawer.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void registeredUserGetsTheMainScreenWithTheServersBalanceAndTheDrawer() throws Exception {
        Response user = call((c, h) -> c.sendSignupEmail(h, "asha@example.com", 0, "Asha", "secret1"));
        pref.setString("uid", user.uid);
        pref.setString("authtoken", user.authtoken);
        new Controller().sendEvents(3, "vavia", "o1", "Quick News", "com.example.news");
        // The whole balance request is repeated each round until the server reports "5" after the
        // event.
        await(() -> "5".equals(call((c, h) -> c.getBalance(h)).balance));
        pref.setRegister(true);

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // balanceView is a static field on BaseActivity and is null until the screen sets it; its
        // text is expected to read "` 5".
        await(() -> BaseActivity.balanceView != null && "` 5".equals(BaseActivity.balanceView.getText().toString()));
        assertEquals(activity, ((MainApplication) activity.getApplication()).getBaseActivity());
        // Fyber.startedUserId is expected to be "zenvovik_" followed by the stored prefinviteid.
        await(() -> ("zenvovik_" + pref.getString("prefinviteid", "")).equals(Fyber.startedUserId));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Positions 0 and 2 switch the pager, 1 raises Mobihelp.feedbackShown by one, 3 opens a
        // dialog whose item 1 starts ContestPagerActivity with type 1, and 4 to 6 start the wallet
        // history, download history and terms screens.
        click(activity, 2);
        assertEquals(2, pager.getCurrentItem());
        click(activity, 0);
        assertEquals(0, pager.getCurrentItem());
        int feedback = Mobihelp.feedbackShown;
        click(activity, 1);
        assertEquals(feedback + 1, Mobihelp.feedbackShown);
        click(activity, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent contest = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContestPagerActivity.class.getName(), contest.getComponent().getClassName());
        assertEquals(1, contest.getIntExtra("type", 0));
        assertEquals(WalletHistory.class.getName(), click(activity, 4).getComponent().getClassName());
        assertEquals(AppDownloadHistoryActivity.class.getName(), click(activity, 5).getComponent().getClassName());
        assertEquals(TermsActivity.class.getName(), click(activity, 6).getComponent().getClassName());
    }
}
