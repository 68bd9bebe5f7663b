package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class TakePartInDailyBonusThread extends Thread
{
    final Controller controller;
    final Handler handler;

    TakePartInDailyBonusThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.takePartInDailyBonus();
        Response response = new HttpSender().handleRequestData(133, request);
        Message msg = new Message();
        msg.what = 133;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
