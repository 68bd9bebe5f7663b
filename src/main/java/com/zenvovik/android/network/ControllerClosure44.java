package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure44 extends Thread
{
    final Controller controller;
    final Handler handler;

    ControllerClosure44(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getGameStatus();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(130, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 130;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
