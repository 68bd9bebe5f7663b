package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class GetInviteLabelLinkThread extends Thread
{
    final Controller controller;
    final Handler handler;

    GetInviteLabelLinkThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getInviteLabelLink();
        Response response = new HttpSender().handleRequestData(127, request);
        Message msg = new Message();
        msg.what = 127;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
