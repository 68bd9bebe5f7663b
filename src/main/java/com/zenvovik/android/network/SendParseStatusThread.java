package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handes ParseStatus.
class SendParseStatusThread extends Thread
{
    final Controller controller;
    final String objectId;
    final Handler handler;

    SendParseStatusThread(Controller controller, String objectId, Handler handler)
    {
        this.controller = controller;
        this.objectId = objectId;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.sendParseStatus(objectId);
        Response response = new HttpSender().handleRequestData(118, request);
        Message msg = new Message();
        msg.what = 118;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
