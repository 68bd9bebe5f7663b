package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles DailyBonus_result
class ControllerClosure35 extends Thread
{
    final Controller controller;
    final int page;
    final Handler handler;

    ControllerClosure35(Controller controller, int page, Handler handler)
    {
        this.controller = controller;
        this.page = page;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getDailyBonusResult(page);
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(157, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 157;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
