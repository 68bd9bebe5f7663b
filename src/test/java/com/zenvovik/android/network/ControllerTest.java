package com.zenvovik.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvovik.android.ui.MainApplication;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.server.ZenvoVikServer;

import java.net.ServerSocket;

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

    interface Call { void send(Controller controller, Handler handler); }

    ZenvoVikServer server;
    PrefHelper pref;

    @Before
    public void setUp() throws Exception {
        server = ZenvoVikServer.start();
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
        final Response[] out = new Response[1];
        call.send(new Controller(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                out[0] = (Response) msg.obj;
            }
        });
        for (int i = 0; out[0] == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    @Test
    public void noConnection() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        pref.setString("server_url", "http://127.0.0.1:" + port + "/");
        Response r = call((c, h) -> c.getBalance(h));
        assertEquals(-1, r.httpStatus);
        assertFalse(r.errorMessage.isEmpty());
    }
}
