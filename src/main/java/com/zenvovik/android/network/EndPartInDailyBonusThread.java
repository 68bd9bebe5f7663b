package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class EndPartInDailyBonusThread extends Thread
{
    final Controller controller;
    final Handler handler;

    EndPartInDailyBonusThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.endPartInDailyBonus();
        Response response = new HttpSender().handleRequestData(134, request);
        Message msg = new Message();
        msg.what = 134;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
