package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure29 extends Thread
{
    final Controller controller;
    final Handler handler;

    ControllerClosure29(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getInviteLabelLink();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(127, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 127;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
