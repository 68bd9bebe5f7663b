/*
 * Runs the resend verification email request in the background and posts the Response to the
 * Handler tagged RESEND_VERIFICATION_EMAIL.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class ResendVerificationEmailThread extends Thread {
    final Controller controller;
    final Handler handler;

    ResendVerificationEmailThread(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.resendVerificationEmail();
        // The request carries no arguments of its own; the user is identified only by the uid and
        // authtoken that HttpSender adds.
        Response response = new HttpSender().handleRequestData(RESEND_VERIFICATION_EMAIL, request);
        Message message = new Message();
        message.what = RESEND_VERIFICATION_EMAIL;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
