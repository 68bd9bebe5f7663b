package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

class SlotMachineStartTask
    implements Runnable
{
    final Controller controller;
    final Handler handler;

    SlotMachineStartTask(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.slotmachinestart();
        Response response = new HttpSender().handleRequestData(141, request);
        Message msg = new Message();
        msg.what = 141;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
