package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure30 extends Thread
{
    final Controller controller;
    final int which;
    final Handler handler;

    ControllerClosure30(Controller controller, int which, Handler handler)
    {
        this.controller = controller;
        this.which = which;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getContestData(which);
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(123, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 123;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
