/*
 * Exercises Controller against a ZenvoVikServer started for each test, whose URLs setUp writes
 * into PrefHelper. call turns one asynchronous Controller request into a returned Response by
 * idling the main looper until the handler has received it. The tests cover email and phone
 * sign-in, paging two offer feeds, balance and recharge, an unreachable server, and many
 * overlapping requests. signUp has to run first in tests whose requests need uid and authtoken
 * stored.
 */
package com.zenvovik.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvovik.android.ui.MainApplication;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.server.ZenvoVikServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Controller -> Request -> HttpSender -> stand-in server -> JsonHelper -> Handler.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControllerTest {

    /**
     * Lets a lambda choose which Controller method to call with the handler that receives its
     * answer.
     */
    interface Call { void send(Controller controller, Handler handler); }

    ZenvoVikServer server;
    PrefHelper pref;

    @Before
    public void setUp() throws Exception {
        server = ZenvoVikServer.start();
        // Stores the Robolectric application in MainApplication.applicationContext; PrefHelper is
        // then built on that same context.
        MainApplication.applicationContext = RuntimeEnvironment.getApplication();
        pref = new PrefHelper(MainApplication.applicationContext);
        pref.setString("server_url", server.baseUrl());
        pref.setString("fyber_url", server.fyberUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Response call(Call call) throws InterruptedException {
        // A one-element array lets the anonymous handler hand its result back to this method.
        final Response[] out = new Response[1];
        call.send(new Controller(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                out[0] = (Response) msg.obj;
            }
        });
        // Up to 1000 rounds of 10 ms, about 10 s: the sleep gives the request thread time and idle
        // delivers its message. If nothing arrives, null is returned and the caller fails on its
        // first field access.
        for (int i = 0; out[0] == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    /**
     * Stores the new user's uid and authtoken so that later requests in the test are made as this
     * user.
     */
    Response signUp(String email) throws InterruptedException {
        Response r = call((c, h) -> c.sendSignupEmail(h, email, 0, "Asha", "secret1"));
        pref.setString("uid", r.uid);
        pref.setString("authtoken", r.authtoken);
        return r;
    }

    @Test
    public void signInRightAndWrong() throws Exception {
        Response up = signUp("asha@example.com");
        assertEquals(200, up.status);
        assertTrue(up.new_user);
        Response in = call((c, h) -> c.sendLoginEmail(h, "asha@example.com", "secret1", 0));
        // httpStatus is the transport status and status the one inside the answer; both are 200
        // here.
        assertEquals(200, in.httpStatus);
        assertEquals(200, in.status);
        assertEquals(up.uid, in.uid);
        Response wrong = call((c, h) -> c.sendLoginEmail(h, "asha@example.com", "secret2", 0));
        assertEquals(401, wrong.status);
        assertFalse(wrong.message.isEmpty());
        // An unknown email is expected to answer 402, unlike the 401 for a wrong password.
        assertEquals(402, call((c, h) -> c.sendLoginEmail(h, "ravi@example.com", "secret1", 0)).status);

        // mobile sign-in (160) sends phone and code, checked against the code issued at 158
        assertEquals(200, call((c, h) -> c.requestRegVerificationCode(h, "9812345678")).status);
        // A wrong code is refused with 401 before the issued code is read back through
        // server.codeFor.
        assertEquals(401, call((c, h) -> c.sendMobileLogin(h, "9812345678", "x", "Ravi", 91, 0)).status);
        String code = server.codeFor("9812345678");
        Response mobile = call((c, h) -> c.sendMobileLogin(h, "9812345678", code, "Ravi", 91, 0));
        assertEquals(200, mobile.status);
        assertTrue(mobile.new_user);
        assertNotEquals(up.uid, mobile.uid);
    }

    @Test
    public void pagingToTheEndOfTheOffers() throws Exception {
        signUp("asha@example.com");
        Set<String> ids = new HashSet<String>();
        int page = 0;
        Response r;
        // Pages start at 1 and the loop stops after the first empty page; ids.add returns false on
        // a repeat, so an offer shown on two pages fails the test. page > 2 means at least two
        // non-empty pages came before the empty one.
        do {
            final int p = ++page;
            r = call((c, h) -> c.getVaviaOffers(h, p));
            assertEquals("ok", r.code);
            for (OfferVO offer : r.offerList)
                assertTrue(ids.add(offer.getOffer_id()));
        } while (r.offerList.size() > 0);
        assertTrue(page > 2);

        ids.clear();
        page = 0;
        // The Fyber feed stops when page reaches the pages count in the answer instead of at an
        // empty page, and its count must equal the distinct ids collected.
        do {
            final int p = ++page;
            r = call((c, h) -> c.getFyberOffers(h, p));
            assertTrue(r.code.equalsIgnoreCase("ok"));
            for (OfferVO offer : r.offerList)
                assertTrue(ids.add(offer.getOffer_id()));
        } while (page < r.pages);
        assertTrue(page > 1);
        assertEquals(r.count, ids.size());
    }

    @Test
    public void rechargeAboveTheBalanceIsRefused() throws Exception {
        signUp("asha@example.com");
        OfferVO offer = call((c, h) -> c.getVaviaOffers(h, 1)).offerList.get(0);
        // sendEvents takes no handler, so the balance is polled up to 100 times, starting from
        // "0", until the credit shows; it must equal the offer's payout.
        new Controller().sendEvents(1, offer.getProvider(), offer.getOffer_id(), offer.getTitle(), offer.getPackage_name());
        String balance = "0";
        for (int i = 0; i < 100 && balance.equals("0"); i++)
            balance = call((c, h) -> c.getBalance(h)).balance;
        assertEquals(offer.getPayout(), balance);

        Response prepaid = call((c, h) -> c.getPrepaidOperator(h));
        // The prepaid and postpaid lists must differ in size, which the quick-succession test
        // relies on to tell their answers apart.
        assertNotEquals(prepaid.operatorList.size(), call((c, h) -> c.getPostpaidOperator(h)).operatorList.size());
        int operator = Integer.parseInt(prepaid.operatorList.get(0).getValue());
        // For a balance of "5" this asks for "6": the answer is HTTP 200 but status 402 and the
        // balance is unchanged, while recharging exactly the balance succeeds and leaves "0".
        String above = String.valueOf(Integer.parseInt(balance) + 1);
        Response refused = call((c, h) -> c.getRecharge(h, operator, "9812345678", above));
        assertEquals(200, refused.httpStatus);
        assertEquals(402, refused.status);
        assertEquals(balance, call((c, h) -> c.getBalance(h)).balance);
        String all = balance;
        assertEquals(200, call((c, h) -> c.getRecharge(h, operator, "9812345678", all)).status);
        assertEquals("0", call((c, h) -> c.getBalance(h)).balance);
    }

    @Test
    public void noConnection() throws Exception {
        // Binds a free local port and closes it again, so nothing listens there; the request is
        // expected to fail with httpStatus -1 and a non-empty errorMessage.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        pref.setString("server_url", "http://127.0.0.1:" + port + "/");
        Response r = call((c, h) -> c.getBalance(h));
        assertEquals(-1, r.httpStatus);
        assertFalse(r.errorMessage.isEmpty());
    }

    // Each answer's code and response, as the handler gets them
    final List<Object[]> answers = new ArrayList<Object[]>();
    /**
     * Unlike call, this handler keeps every answer; msg.what holds the code of the request being
     * answered.
     */
    final Handler collect = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(new Object[] { msg.what, msg.obj });
        }
    };

    /**
     * Same polling as call, but for a count; asserting the exact size also catches extra answers.
     */
    void awaitAnswers(int count) throws InterruptedException {
        for (int i = 0; answers.size() < count && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, answers.size());
    }

    @Test
    public void callsInQuickSuccessionOnOneControllerGetTheirOwnAnswers() throws Exception {
        signUp("asha@example.com");
        int prepaid = call((c, h) -> c.getPrepaidOperator(h)).operatorList.size();
        int postpaid = call((c, h) -> c.getPostpaidOperator(h)).operatorList.size();
        Controller controller = new Controller();
        // Sends 60 requests without waiting; answers whose what is 110 are checked against the
        // prepaid size and all others against the postpaid size, so an answer delivered for the
        // wrong request fails.
        for (int i = 0; i < 30; i++) {
            controller.getPrepaidOperator(collect);
            controller.getPostpaidOperator(collect);
        }
        awaitAnswers(60);
        for (Object[] answer : answers)
            assertEquals((Integer) answer[0] == 110 ? prepaid : postpaid, ((Response) answer[1]).operatorList.size());
    }

    @Test
    public void callsRunningWhenTheirControllerIsReleasedStillAnswer() throws Exception {
        signUp("asha@example.com");
        // Each controller is released right after its request; all 20 answers must still arrive
        // with status 200.
        for (int i = 0; i < 20; i++) {
            Controller controller = new Controller();
            controller.getBalance(collect);
            controller.releaseController();
        }
        awaitAnswers(20);
        for (Object[] answer : answers)
            assertEquals(200, ((Response) answer[1]).status);
    }
}
