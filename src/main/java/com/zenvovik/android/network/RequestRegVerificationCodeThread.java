/*
 * Sends the mobile number through requestRegVerificationCode on a worker thread. It delivers the
 * Response to the Handler with what = REGISTRATION_VERIFICATION_CODE.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles registerVerificationCode
class RequestRegVerificationCodeThread extends Thread
{
    final Controller controller;
    final String mobilenumber;
    final Handler handler;

    RequestRegVerificationCodeThread(Controller controller, String mobilenumber, Handler handler)
    {
        this.controller = controller;
        this.mobilenumber = mobilenumber;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.requestRegVerificationCode(mobilenumber);
        // mobilenumber is fixed at construction, so a retry with another number needs a new
        // thread.
        Response response = new HttpSender().handleRequestData(REGISTRATION_VERIFICATION_CODE, request);
        Message msg = new Message();
        msg.what = REGISTRATION_VERIFICATION_CODE;
        msg.obj = response;
        handler.sendMessage(msg);
    }
}
