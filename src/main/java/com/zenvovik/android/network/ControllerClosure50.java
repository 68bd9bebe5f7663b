package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure50 extends Thread
{
    final Controller controller;
    final String verification_code;
    final Handler handler;

    ControllerClosure50(Controller controller, String verification_code, Handler handler)
    {
        this.controller = controller;
        this.verification_code = verification_code;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.verifyCode(verification_code);
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(146, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 146;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
