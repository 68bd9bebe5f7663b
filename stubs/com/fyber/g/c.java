// Stand-in for Fyber 8.x RequestCallback (obfuscated as com.fyber.g.c).
package com.fyber.g;

import android.content.Intent;

import com.fyber.ads.a_2;

public interface c {
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(a_2 adFormat);

    void onRequestError(d requestError);
}
