package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles getCurrentContestData
class GetCurrentContestDataThread extends Thread
{
    final Controller controller;
    final String contest_number;
    final int which;
    final Handler handler;

    GetCurrentContestDataThread(Controller controller, String contest_number, int which, Handler handler)
    {
        this.controller = controller;
        this.contest_number = contest_number;
        this.which = which;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getCurrentContestData(contest_number, which);
        Response response = new HttpSender().handleRequestData(124, request);
        Message msg = new Message();
        msg.what = 124;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
