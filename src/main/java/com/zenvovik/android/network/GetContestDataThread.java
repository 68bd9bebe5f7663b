package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class GetContestDataThread extends Thread
{
    final Controller controller;
    final int which;
    final Handler handler;

    GetContestDataThread(Controller controller, int which, Handler handler)
    {
        this.controller = controller;
        this.which = which;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getContestData(which);
        Response response = new HttpSender().handleRequestData(123, request);
        Message msg = new Message();
        msg.what = 123;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
