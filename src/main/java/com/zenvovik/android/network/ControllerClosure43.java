package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure43 extends Thread
{
    final Controller controller;
    final Handler handler;

    ControllerClosure43(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getGameCount();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(128, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 128;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
