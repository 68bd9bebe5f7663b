package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure47 extends Thread
{
    final Controller controller;
    final Handler handler;

    ControllerClosure47(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.retriveProfile();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(144, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 144;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
