package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles Mobile Login Existing users.
class ControllerClosure5 extends Thread
{
    final Controller controller;
    final String mobile;
    final String code;
    final Handler handler;

    ControllerClosure5(Controller controller, String mobile, String code, Handler handler)
    {
        this.controller = controller;
        this.mobile = mobile;
        this.code = code;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.sendMobileLoginExisting(this.mobile, this.code);
        Message msg = new Message();
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(161, controller.mJaxtrRequest);
        msg.what = 161;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
