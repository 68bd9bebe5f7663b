package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class ControllerClosure59 extends Thread {
    final Controller controller;
    final Handler handler;
    final int sendtype;

    ControllerClosure59(Controller controller, int sendtype, Handler handler) {
        this.controller = controller;
        this.sendtype = sendtype;
        this.handler = handler;
    }

    public void run() {
        this.controller.mJaxtrRequest.sendNetworkConnectivityChange(this.sendtype);
        this.controller.mJaxtrResponse = this.controller.mJaxtrPost.handleRequestData(155, controller.mJaxtrRequest);
        Message message = new Message();
        message.what = 155;
        message.obj = this.controller.mJaxtrResponse;
        this.handler.sendMessage(message);
    }
}
