package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure39
    implements Runnable
{
    final Controller controller;
    final Handler handler;

    ControllerClosure39(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.slotmachineends();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(142, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 142;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
