package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class VerifyCodeThread extends Thread
{
    final Controller controller;
    final String verification_code;
    final Handler handler;

    VerifyCodeThread(Controller controller, String verification_code, Handler handler)
    {
        this.controller = controller;
        this.verification_code = verification_code;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.verifyCode(verification_code);
        Response response = new HttpSender().handleRequestData(146, request);
        Message msg = new Message();
        msg.what = 146;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
