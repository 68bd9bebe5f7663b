/*
 * Sends the code and user id through sendMobileLoginExisting on a worker thread. It posts the
 * Response to the Handler under SEND_LOGIN_MOBILE_EXISTING.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles Mobile Login Existing users.
class SendMobileLoginExistingThread extends Thread
{
    final Controller controller;
    final String code;
    final String userId;
    final Handler handler;

    SendMobileLoginExistingThread(Controller controller, String code, String userId, Handler handler)
    {
        this.controller = controller;
        this.code = code;
        this.userId = userId;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.sendMobileLoginExisting(this.code, this.userId);
        // The Message is built before the request runs, but it is filled and sent only after
        // handleRequestData returns.
        Message msg = new Message();
        Response response = new HttpSender().handleRequestData(SEND_LOGIN_MOBILE_EXISTING, request);
        msg.what = SEND_LOGIN_MOBILE_EXISTING;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
