package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class GetGameCountThread extends Thread
{
    final Controller controller;
    final Handler handler;

    GetGameCountThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getGameCount();
        Response response = new HttpSender().handleRequestData(128, request);
        Message msg = new Message();
        msg.what = 128;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
