/*
 * Loads slot machine info on a worker thread and passes the Response to the Handler under
 * GET_SLOT_MACHINE. This code is separate from the start and end codes declared next to it.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
        // Any status other than 200 returns a Response with httpStatus set but nothing parsed.
        Response response = new HttpSender().handleRequestData(GET_SLOT_MACHINE, request);
        Message msg = new Message();
        msg.what = GET_SLOT_MACHINE;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
