/*
 * Sends the mobile number, with its prePost and planType values, through Request.getOpFromNum on a
 * worker thread. The Response goes to the Handler under GET_OP_FROM_NUM.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetOpFromNumThread extends Thread
{
    final Controller controller;
    final String mobile;
    final int prePost;
    final int planType;
    final Handler handler;

    GetOpFromNumThread(Controller controller, String mobile, int prePost, int planType, Handler handler)
    {
        this.controller = controller;
        this.mobile = mobile;
        this.prePost = prePost;
        this.planType = planType;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getOpFromNum(this.mobile, this.prePost, this.planType);
        Response response = new HttpSender().handleRequestData(GET_OP_FROM_NUM, request);
        Message msg = new Message();
        msg.what = GET_OP_FROM_NUM;
        msg.obj = response;
        // If the Handler's Looper has quit, sendMessage returns false and the Response is dropped.
        this.handler.sendMessage(msg);
    }
}
