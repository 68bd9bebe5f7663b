package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles getInviteLink.
class ControllerClosure28 extends Thread
{
    final Controller controller;
    final Handler handler;

    ControllerClosure28(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getInviteLink();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(116, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 116;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
