package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class SlotMachineEndTask
    implements Runnable
{
    final Controller controller;
    final Handler handler;

    SlotMachineEndTask(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.slotmachineends();
        Response response = new HttpSender().handleRequestData(142, request);
        Message msg = new Message();
        msg.what = 142;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
