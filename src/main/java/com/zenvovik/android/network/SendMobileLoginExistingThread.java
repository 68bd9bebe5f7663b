package com.zenvovik.android.network;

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
        Response response = new HttpSender().handleRequestData(161, request);
        msg.what = 161;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
