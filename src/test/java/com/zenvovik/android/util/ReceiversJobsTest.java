/*
 * Drives two broadcast receivers against a local ZenvoVikServer whose URL is stored in
 * preferences. InstallReceiver must save the referrer and report an install event. A user is then
 * signed up over HTTP, and its uid and token, together with lists of packages that failed to send,
 * are put in preferences. Once the network is shown as connected mobile LTE,
 * NetworkConnectivityListener is expected to clear both lists and report the network type for that
 * user. Each wait drains the main looper, because the receivers finish their work asynchronously.
 */
package com.zenvovik.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenvovik.server.ZenvoVikServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReceiversJobsTest {
    ZenvoVikServer server;

    @After
    public void tearDown() {
        // Stops the server started by the test, so the next test begins without it.
        server.stop();
    }

    @Test
    public void installStoresReferrerAndSendsEventConnectionResendsPendingPackagesAndNetworkType() throws Exception {
        server = ZenvoVikServer.start();
        Context context = RuntimeEnvironment.getApplication();
        final PrefHelper pref = new PrefHelper(context);
        pref.setString("server_url", server.baseUrl());
        new InstallReceiver().onReceive(context,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        assertEquals("utm_source=friend", pref.getString("referrer_id", null));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.eventsOf("").contains("install");
            }
        });

        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "signup/email").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write("email=net@example.com&password=secret1".getBytes("UTF-8"));
        out.close();
        // The "\\A" delimiter makes Scanner return the whole response body as one token.
        JSONObject user = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // The signup reply carries the uid in value1 and the auth token in value2.
        final String uid = user.getString("value1");
        pref.setString("uid", uid);
        pref.setString("authtoken", user.getString("value2"));
        pref.setRegister(true);
        pref.setString("failedtosendpackages", "com.example.a,com.example.b");
        pref.setString("failedtosenduninstalledpackages", "com.example.c");
        // Makes the shadow ConnectivityManager report an active, connected mobile LTE network to
        // the listener.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        new NetworkConnectivityListener().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pref.getString("failedtosendpackages", "").isEmpty()
                        && pref.getString("failedtosenduninstalledpackages", "").isEmpty();
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the server has stored network type 4 for this uid.
                return server.networkOf(uid) == 4;
            }
        });
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s in all, and idles the main looper each
     * round so posted work can run. If the condition is still false after that, the final
     * assertion fails.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }
}
