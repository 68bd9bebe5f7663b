package com.zenvovik.android.network;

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
        Response response = new HttpSender().handleRequestData(145, request);
        Message msg = new Message();
        msg.what = 145;
        msg.obj = response;
        handler.sendMessage(msg);
    }
}
