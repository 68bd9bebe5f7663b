package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles getSlotMachine data
class ControllerClosure46 extends Thread
{
    final Controller controller;
    final Handler handler;

    ControllerClosure46(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getSlotMachineInfo();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(140, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 140;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
