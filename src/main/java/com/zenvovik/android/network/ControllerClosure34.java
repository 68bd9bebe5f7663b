package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure34 extends Thread
{
    final Controller controller;
    final Handler handler;

    ControllerClosure34(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getDailyBonus();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(132, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 132;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
