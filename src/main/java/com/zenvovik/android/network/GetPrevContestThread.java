package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles getPrevContest.
class GetPrevContestThread extends Thread
{
    final Controller controller;
    final int page;
    final int which;
    final Handler handler;

    GetPrevContestThread(Controller controller, int page, int which, Handler handler)
    {
        this.controller = controller;
        this.page = page;
        this.which = which;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getPrevContest(page,which);
        Response response = new HttpSender().handleRequestData(126, request);
        Message msg = new Message();
        msg.what = 126;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
