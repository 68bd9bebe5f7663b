package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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

    /**
     * objectId is forwarded unchecked. A failed call still reaches the handler under
     * SEND_PARSE_STATUS, as a Response carrying errorMessage instead of parsed data.
     */
    public void run()
    {
        Request request = new Request();
        request.sendParseStatus(objectId);
        Response response = new HttpSender().handleRequestData(SEND_PARSE_STATUS, request);
        Message msg = new Message();
        msg.what = SEND_PARSE_STATUS;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
