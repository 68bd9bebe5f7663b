package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure38
    implements Runnable
{
    final Controller controller;
    final Handler handler;

    ControllerClosure38(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.slotmachinestart();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(141, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 141;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
