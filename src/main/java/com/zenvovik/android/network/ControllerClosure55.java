package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure55 extends Thread {
    final Controller controller;
    final Handler handler;
    final int page;

    ControllerClosure55(Controller controller, int page, Handler handler) {
        this.controller = controller;
        this.page = page;
        this.handler = handler;
    }

    public void run() {
        this.controller.mJaxtrRequest.getWeeklyLeaders(this.page);
        this.controller.mJaxtrResponse = this.controller.mJaxtrPost.handleRequestData(151, controller.mJaxtrRequest);
        Message message = new Message();
        message.what = 151;
        message.obj = this.controller.mJaxtrResponse;
        this.handler.sendMessage(message);
    }
}
