package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure26 extends Thread
{
    final Controller controller;
    final String mobile;
    final int which;
    final int plan;
    final Handler handler;

    ControllerClosure26(Controller controller, String mobile, int which, int plan, Handler handler)
    {
        this.controller = controller;
        this.mobile = mobile;
        this.which = which;
        this.plan = plan;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getOpFromNum(this.mobile, this.which, this.plan);
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(117, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 117;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
