package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles getSlotMachine data
class GetSlotMachineInfoThread extends Thread
{
    final Controller controller;
    final Handler handler;

    GetSlotMachineInfoThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getSlotMachineInfo();
        Response response = new HttpSender().handleRequestData(140, request);
        Message msg = new Message();
        msg.what = 140;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
