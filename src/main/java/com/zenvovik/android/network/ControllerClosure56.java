package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure56 extends Thread {
    final Controller controller;
    final Handler handler;
    final int page;

    ControllerClosure56(Controller controller, int page, Handler handler) {
        this.controller = controller;
        this.page = page;
        this.handler = handler;
    }

    public void run() {
        this.controller.mJaxtrRequest.getMonthlyLeaders(this.page);
        this.controller.mJaxtrResponse = this.controller.mJaxtrPost.handleRequestData(152, controller.mJaxtrRequest);
        Message message = new Message();
        message.what = 152;
        message.obj = this.controller.mJaxtrResponse;
        this.handler.sendMessage(message);
    }
}
