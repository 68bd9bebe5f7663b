package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles Mobile Login Existing users.
class SendMobileLoginExistingThread extends Thread
{
    final Controller controller;
    final String mobile;
    final String code;
    final Handler handler;

    SendMobileLoginExistingThread(Controller controller, String mobile, String code, Handler handler)
    {
        this.controller = controller;
        this.mobile = mobile;
        this.code = code;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.sendMobileLoginExisting(this.mobile, this.code);
        Message msg = new Message();
        Response response = new HttpSender().handleRequestData(SEND_LOGIN_MOBILE_EXISTING, request);
        msg.what = SEND_LOGIN_MOBILE_EXISTING;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
