package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure37 extends Thread
{
    final Controller controller;
    final Handler handler;

    ControllerClosure37(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.endPartInDailyBonus();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(134, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 134;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
