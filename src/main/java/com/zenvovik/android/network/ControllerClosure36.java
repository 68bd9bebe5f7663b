package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure36 extends Thread
{
    final Controller controller;
    final Handler handler;

    ControllerClosure36(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.takePartInDailyBonus();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(133, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 133;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
