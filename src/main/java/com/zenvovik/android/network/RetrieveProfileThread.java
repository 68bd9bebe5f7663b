/*
 * Fetches the profile on a worker thread and posts the Response to the Handler under
 * RETRIVE_PROFILE, spelled as declared in Request_Code.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class RetrieveProfileThread extends Thread
{
    final Controller controller;
    final Handler handler;

    RetrieveProfileThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.retriveProfile();
        // Failures show up as errorMessage in the Response, so the receiver should check it before
        // reading parsed fields.
        Response response = new HttpSender().handleRequestData(RETRIVE_PROFILE, request);
        Message msg = new Message();
        msg.what = RETRIVE_PROFILE;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
