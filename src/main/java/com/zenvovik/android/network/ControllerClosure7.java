package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure7 extends Thread {
    final Controller controller;
    final Handler handler;

    ControllerClosure7(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        this.controller.mJaxtrRequest.getBalance();
        this.controller.mJaxtrResponse = this.controller.mJaxtrPost.handleRequestData(106, controller.mJaxtrRequest);
        Message message = new Message();
        message.what = 106;
        message.obj = this.controller.mJaxtrResponse;
        this.handler.sendMessage(message);
    }
}
