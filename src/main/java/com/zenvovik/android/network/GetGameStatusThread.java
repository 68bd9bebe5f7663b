package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class GetGameStatusThread extends Thread
{
    final Controller controller;
    final Handler handler;

    GetGameStatusThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getGameStatus();
        Response response = new HttpSender().handleRequestData(130, request);
        Message msg = new Message();
        msg.what = 130;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
