/*
 * Loads one page of daily bonus results on a worker thread. The page number is passed unchanged to
 * Request.getDailyBonusResult, and the Response returns to the Handler tagged
 * GET_DAILY_BONUS_RESULT.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles DailyBonus_result
class GetDailyBonusResultThread extends Thread
{
    final Controller controller;
    final int page;
    final Handler handler;

    GetDailyBonusResultThread(Controller controller, int page, Handler handler)
    {
        this.controller = controller;
        this.page = page;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getDailyBonusResult(page);
        Response response = new HttpSender().handleRequestData(GET_DAILY_BONUS_RESULT, request);
        Message msg = new Message();
        msg.what = GET_DAILY_BONUS_RESULT;
        msg.obj = response;
        // sendMessage only queues the message, and this thread ends right after.
        this.handler.sendMessage(msg);
    }
}
