package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles results of tictactoe game.
class ControllerClosure53 extends Thread
{
    final Controller controller;
    final int results;
    final Handler handller;

    ControllerClosure53(Controller controller, int results, Handler handller)
    {
        this.controller = controller;
        this.results = results;
        this.handller = handller;
    }

    public void run()
    {
        controller.mJaxtrRequest.sendresults(this.results);
        controller.mJaxtrResponse = controller.mJaxtrPost.handleRequestData(149, controller.mJaxtrRequest);
        Message msg = new Message();
        msg.what = 149;
        msg.obj = controller.mJaxtrResponse;
        this.handller.sendMessage(msg);
    }
}
