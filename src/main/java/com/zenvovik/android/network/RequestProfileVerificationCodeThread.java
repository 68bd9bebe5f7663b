/*
 * Sends the mobile number through requestProfileVerificationCode on a worker thread. It then posts
 * the Response to the Handler under PROFILE_VERIFICATION_CODE.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class RequestProfileVerificationCodeThread extends Thread
{
    final Controller controller;
    final String mobilenumber;
    final Handler handler;

    RequestProfileVerificationCodeThread(Controller controller, String mobilenumber, Handler handler)
    {
        this.controller = controller;
        this.mobilenumber = mobilenumber;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.requestProfileVerificationCode(mobilenumber);
        Response response = new HttpSender().handleRequestData(PROFILE_VERIFICATION_CODE, request);
        Message msg = new Message();
        msg.what = PROFILE_VERIFICATION_CODE;
        msg.obj = response;
        // RequestRegVerificationCodeThread uses the same Handler wiring with a different code, so
        // one Handler can tell the two replies apart.
        handler.sendMessage(msg);
    }
}
