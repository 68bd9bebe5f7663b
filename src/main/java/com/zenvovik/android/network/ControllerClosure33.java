package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles getCurrentContestData
class ControllerClosure33 extends Thread
{
    final Controller controller;
    final String contest_number;
    final int which;
    final Handler handler;

    ControllerClosure33(Controller controller, String contest_number, int which, Handler handler)
    {
        this.controller = controller;
        this.contest_number = contest_number;
        this.which = which;
        this.handler = handler;
    }

    public void run()
    {
        controller.mJaxtrRequest.getCurrentContestData(contest_number, which);
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(124, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 124;
        msg.obj = controller.mJaxtrResponse;
        this.handler.sendMessage(msg);
    }
}
