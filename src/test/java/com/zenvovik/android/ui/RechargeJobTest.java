/*
 * Robolectric tests of the recharge flow and of the classes it uses. The main test starts the app
 * server and a second local server, funds a new user through two offer events, then walks the
 * recharge screen. The walk covers field validation, operator lookup and the operator picker, the
 * plan browser, a recharge within the balance with its credit screen, and a recharge above the
 * balance that the server refuses. Results from the picker screens are handed back by hand with
 * receiveResult, and asynchronous updates are awaited through waitFor. Two smaller tests cover
 * invite sharing when the server is unreachable and a recharge plan's round trip through a Parcel.
 */
package com.zenvovik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrorio.server.ObrorioServer;
import com.zenvovik.android.R;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.android.util.RechargePlanVO;
import com.zenvovik.server.ZenvoVikServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeJobTest {
    /**
     * Set only inside the main test, and post reads it, so post must not be called before the
     * server starts.
     */
    ZenvoVikServer server;

    @Test
    public void rechargeWithinBalanceIsMadeAboveIsRefusedByServerEmptyFieldsBeforeAnyRequest() throws Exception {
        server = ZenvoVikServer.start();
        ObrorioServer obrorio = new ObrorioServer();
        obrorio.start(0);
        try {
            JSONObject user = post("signup/email", "email=r@x.example&password=secret1&name=R");
            String auth = "uid=" + user.getString("value1") + "&authtoken=" + user.getString("value2");
            // Two offer events credit the new wallet, which the screen then shows as 13.
            post("event", auth + "&evt_code=1&offer_id=o1");
            post("event", auth + "&evt_code=1&offer_id=o3");
            PrefHelper pref = new PrefHelper(RuntimeEnvironment.getApplication());
            pref.setString("server_url", server.baseUrl());
            pref.setString("fyber_url", server.fyberUrl());
            pref.setString("obrorio_url", obrorio.getUrl());
            pref.setString("uid", user.getString("value1"));
            pref.setString("authtoken", user.getString("value2"));
            pref.setRegister(true);

            final BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
            waitFor(balanceIs("` 13"));
            // Drawer position 1 is the recharge screen.
            base.navigateTo(1);
            final TextView mobile = (TextView) base.findViewById(R.id.edt_mobile);
            final TextView amount = (TextView) base.findViewById(R.id.edt_amount);
            final TextView operator = (TextView) base.findViewById(R.id.tv_operator);
            View recharge = base.findViewById(R.id.btn_recharge);

            // With every field empty, the mobile number is checked first.
            recharge.performClick();
            assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
            ((ViewGroup) base.findViewById(R.id.rb_prepaid).getParent()).getChildAt(1).performClick();
            mobile.setText("9812345678");
            // Entering a 10-digit number starts an operator lookup, which fills in Airtel
            // asynchronously.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Airtel".equals(operator.getText().toString());
                }
            });
            recharge.performClick();
            assertEquals("Please enter the recharge amount", ShadowToast.getTextOfLatestToast());
            // A missing amount is caught before any request is made, so no screen is started.
            assertNull(shadowOf(base).getNextStartedActivity());

            // operator list: postpaid operators only (111)
            operator.performClick();
            Intent pick = shadowOf(base).getNextStartedActivity();
            // The picker is told which list to show through the which extra, here 2.
            assertEquals(2, pick.getIntExtra("which", 0));
            OperatorListActivity ops = Robolectric.buildActivity(OperatorListActivity.class, pick).setup().get();
            final ListView opList = (ListView) ops.findViewById(R.id.operator);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return opList.getAdapter().getCount() == 2;
                }
            });
            // Clicking row 1 of the two listed operators picks Vodafone. The picker sets its
            // result, and receiveResult hands that result to the recharge screen.
            opList.performItemClick(opList.getAdapter().getView(1, null, opList), 1, 1);
            shadowOf(base).receiveResult(pick, shadowOf(ops).getResultCode(), shadowOf(ops).getResultIntent());
            assertEquals("Vodafone", operator.getText().toString());

            // plans: eight sections, the first from the number's lookup, the others asked of the server (117)
            base.findViewById(R.id.btn_plans).performClick();
            Intent browse = shadowOf(base).getNextStartedActivity();
            BrowsePlansActivity plans = Robolectric.buildActivity(BrowsePlansActivity.class, browse).setup().get();
            // One action bar tab per plan section, eight in all.
            assertEquals(8, plans.getActionBar().getTabCount());
            final ViewGroup pager = (ViewGroup) plans.findViewById(R.id.pager);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    ListView sms = (ListView) pager.getChildAt(1).findViewById(R.id.listview);
                    // Waits for section 1 to hold its single plan priced "` 20"; it is filled only
                    // after its server request returns.
                    return sms.getAdapter().getCount() == 1 && "` 20".equals(((RechargePlanVO) sms.getAdapter().getItem(0)).getPrice());
                }
            });
            ListView topup = (ListView) pager.getChildAt(0).findViewById(R.id.listview);
            // Picking the first plan in section 0 returns its amount, 10, to the recharge screen.
            topup.performItemClick(topup.getAdapter().getView(0, null, topup), 0, 0);
            shadowOf(base).receiveResult(browse, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
            assertEquals("10", amount.getText().toString());

            // within the balance: made, credit screen, balance drops
            recharge.performClick();
            // The recharge of 10 comes out of the balance of 13, leaving 3.
            waitFor(balanceIs("` 3"));
            Intent credit = shadowOf(base).getNextStartedActivity();
            // The credit screen receives the success message naming the amount and the number.
            assertEquals("Recharge of Rs. 10 to 9812345678 successful.", credit.getStringExtra("message"));
            final CreditRateActivity rate = Robolectric.buildActivity(CreditRateActivity.class, credit).setup().get();
            assertEquals(credit.getStringExtra("message"), ((TextView) rate.findViewById(R.id.credit_msg_tv)).getText().toString());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The invite link loads asynchronously, and the invite button is pressed only
                    // once it is non-empty.
                    return !rate.link.isEmpty();
                }
            });
            rate.findViewById(R.id.invite_button).performClick();
            Intent share = shadowOf(rate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Get free recharges with ZenvoVik: http://zenvovik.example/i/" + "ZV" + user.getString("value1"),
                    share.getStringExtra(Intent.EXTRA_TEXT));
            rate.findViewById(R.id.rateus_button).performClick();
            // The rate button opens the app's store page through a market URL.
            assertEquals("market://details?id=com.zenvovik.android", shadowOf(rate).getNextStartedActivity().getDataString());

            // above the balance: refused with the server's message
            amount.setText("50");
            recharge.performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Your wallet holds Rs. 3, not enough for a recharge of Rs. 50.".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // A refused recharge starts no credit screen.
            assertNull(shadowOf(base).getNextStartedActivity());
        } finally {
            server.stop();
            obrorio.stop();
        }
    }

    /**
     * The condition stays false until BaseActivity has set its static balanceView.
     */
    static Callable<Boolean> balanceIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return BaseActivity.balanceView != null && text.equals(BaseActivity.balanceView.getText().toString());
            }
        };
    }

    JSONObject post(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        // Writing the body makes the connection send a POST request because doOutput is set.
        conn.getOutputStream().write(body.getBytes("UTF-8"));
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the response one byte at a time until end of stream, then parses it as JSON.
        for (int b; (b = in.read()) >= 0;)
            out.write(b);
        return new JSONObject(out.toString("UTF-8"));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition before the first wait, so one that is already true returns at once.
        // The test fails with "timed out" after 100 rounds of 50 ms.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 100);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void sharingBeforeTheInviteLinkArrivesAddsNoNull() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Points the server URL at a port with nothing listening, so the invite link request
        // fails.
        new PrefHelper(RuntimeEnvironment.getApplication()).setString("server_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        CreditRateActivity rate = Robolectric.buildActivity(CreditRateActivity.class).setup().get();
        rate.findViewById(R.id.invite_button).performClick();
        Intent share = shadowOf(rate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no link loaded, the shared text is exactly the activity's share_text field.
        assertEquals(rate.share_text, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPlanKeepsItsOperatorThroughAParcel() {
        RechargePlanVO plan = new RechargePlanVO();
        plan.setOperator("Airtel");
        // The price goes in as "Rs. 10", and the copy is expected to read "` 10".
        plan.setPrice("Rs. 10");
        Parcel parcel = Parcel.obtain();
        plan.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        RechargePlanVO copy = RechargePlanVO.CREATOR.createFromParcel(parcel);
        assertEquals("Airtel", copy.getOperator());
        assertEquals("` 10", copy.getPrice());
    }
}
