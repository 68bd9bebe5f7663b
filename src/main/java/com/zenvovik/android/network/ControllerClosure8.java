package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure8 extends Thread {
    final Controller controller;
    final Handler handler;

    ControllerClosure8(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        this.controller.mJaxtrRequest.resendVerificationEmail();
        this.controller.mJaxtrResponse = this.controller.mJaxtrPost.handleRequestData(113, controller.mJaxtrRequest);
        Message message = new Message();
        message.what = 113;
        message.obj = this.controller.mJaxtrResponse;
        this.handler.sendMessage(message);
    }
}
