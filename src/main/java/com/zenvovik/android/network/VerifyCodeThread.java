package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
        Response response = new HttpSender().handleRequestData(VERIFY_CODE, request);
        Message msg = new Message();
        msg.what = VERIFY_CODE;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
