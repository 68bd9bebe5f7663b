/*
 * Sends the end-daily-bonus request on its own thread and passes the Response to the given Handler
 * as a Message whose what is END_PART_IN_DAILY_BONUS, so the Handler's thread can tell it apart
 * from other replies.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
        Response response = new HttpSender().handleRequestData(END_PART_IN_DAILY_BONUS, request);
        Message msg = new Message();
        msg.what = END_PART_IN_DAILY_BONUS;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
