package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure58 extends Thread {
    final Controller controller;
    final Handler handler;

    ControllerClosure58(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        this.controller.mJaxtrRequest.getDailybonusIsparticipeted();
        this.controller.mJaxtrResponse = this.controller.mJaxtrPost.handleRequestData(154, controller.mJaxtrRequest);
        Message message = new Message();
        message.what = 154;
        message.obj = this.controller.mJaxtrResponse;
        this.handler.sendMessage(message);
    }
}
