// Stand-in for Fyber 8.x OfferWallRequester (obfuscated as com.fyber.g.b_2): create(callback)
// = a(c), closeOnRedirect = a(boolean), request(context) = a(Context). No Fyber server: every
// request answers on the main looper that no offer wall is available.
package com.fyber.g;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.a_2;

public class b_2 {
    private final c callback;

    private b_2(c callback) {
        this.callback = callback;
    }

    public static b_2 a(c callback) {
        return new b_2(callback);
    }

    public b_2 a(boolean closeOnRedirect) {
        return this;
    }

    public void a(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdNotAvailable(a_2.OFFER_WALL);
            }
        });
    }
}
