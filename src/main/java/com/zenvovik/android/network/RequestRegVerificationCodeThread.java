package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles registerVerificationCode
class RequestRegVerificationCodeThread extends Thread
{
    final Controller controller;
    final String mobilenumber;
    final Handler handler;

    RequestRegVerificationCodeThread(Controller controller, String mobilenumber, Handler handler)
    {
        this.controller = controller;
        this.mobilenumber = mobilenumber;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.requestRegVerificationCode(mobilenumber);
        Response response = new HttpSender().handleRequestData(158, request);
        Message msg = new Message();
        msg.what = 158;
        msg.obj = response;
        handler.sendMessage(msg);
    }
}
