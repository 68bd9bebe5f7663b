package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

/**
 * A Runnable rather than a Thread, so the caller chooses where it runs. Calling run() directly
 * would block the caller on the network.
 */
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
        Response response = new HttpSender().handleRequestData(GET_SLOT_MACHINE_END, request);
        Message msg = new Message();
        msg.what = GET_SLOT_MACHINE_END;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
