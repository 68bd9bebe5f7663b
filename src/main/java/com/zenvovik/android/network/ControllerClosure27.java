package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles getDownload history.
class ControllerClosure27 extends Thread
{
    final Controller controller;
    final int whichTab;
    final int page;
    final Handler handler;

    ControllerClosure27(Controller controller, int whichTab, int page, Handler handler)
    {
        this.controller = controller;
        this.whichTab = whichTab;
        this.page = page;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getDownloadHistory(whichTab,page);
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(121, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 121;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
