package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
        Response response = new HttpSender().handleRequestData(TAKE_PART_IN_DAILY_BONUS, request);
        Message msg = new Message();
        msg.what = TAKE_PART_IN_DAILY_BONUS;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
