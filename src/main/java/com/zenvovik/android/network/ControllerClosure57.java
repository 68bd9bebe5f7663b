package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure57 extends Thread {
    final Controller controller;
    final Handler handler;

    ControllerClosure57(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        this.controller.mJaxtrRequest.getRedeemofferscnt();
        this.controller.mJaxtrResponse = this.controller.mJaxtrPost.handleRequestData(153, controller.mJaxtrRequest);
        Message message = new Message();
        message.what = 153;
        message.obj = this.controller.mJaxtrResponse;
        this.handler.sendMessage(message);
    }
}
