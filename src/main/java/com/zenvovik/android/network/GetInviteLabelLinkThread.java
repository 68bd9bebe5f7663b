/*
 * Requests the invite label link in the background. The Response is posted to the Handler under
 * GET_INVITE_LABLE_LINK, spelled as that constant is declared in Request_Code.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
        Response response = new HttpSender().handleRequestData(GET_INVITE_LABLE_LINK, request);
        Message msg = new Message();
        msg.what = GET_INVITE_LABLE_LINK;
        msg.obj = response;
        // The Response may carry only an errorMessage when the network or JSON parsing failed.
        this.handler.sendMessage(msg);
    }
}
