package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class GetDailyBonusThread extends Thread
{
    final Controller controller;
    final Handler handler;

    GetDailyBonusThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getDailyBonus();
        Response response = new HttpSender().handleRequestData(132, request);
        Message msg = new Message();
        msg.what = 132;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
