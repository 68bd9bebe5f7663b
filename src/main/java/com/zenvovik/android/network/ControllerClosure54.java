package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure54 extends Thread {
    final Controller controller;
    final Handler handler;
    final int page;

    ControllerClosure54(Controller controller, int page, Handler handler) {
        this.controller = controller;
        this.page = page;
        this.handler = handler;
    }

    public void run() {
        this.controller.mJaxtrRequest.getDailyLeaders(this.page);
        this.controller.mJaxtrResponse = this.controller.mJaxtrPost.handleRequestData(150, controller.mJaxtrRequest);
        Message message = new Message();
        message.what = 150;
        message.obj = this.controller.mJaxtrResponse;
        this.handler.sendMessage(message);
    }
}
