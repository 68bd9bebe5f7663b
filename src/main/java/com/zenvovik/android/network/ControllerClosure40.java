package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handes ParseStatus.
class ControllerClosure40 extends Thread
{
    final Controller controller;
    final String objectId;
    final Handler handler;

    ControllerClosure40(Controller controller, String objectId, Handler handler)
    {
        this.controller = controller;
        this.objectId = objectId;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.sendParseStatus(objectId);
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(118, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 118;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
