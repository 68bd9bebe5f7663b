package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles Social logins
class SendSocialLoginThread extends Thread
{
    final Controller controller;
    final String name;
    final String email;
    final String password;
    final int gender;
    final int signwith;
    final Handler handler;

    SendSocialLoginThread(Controller controller, String name, String email, String password, int gender, int signwith, Handler handler)
    {
        this.controller = controller;
        this.name = name;
        this.email = email;
        this.password = password;
        this.gender = gender;
        this.signwith = signwith;
        this.handler = handler;
    }

    /**
     * gender and signwith are ints forwarded without checks. The reply is posted as
     * SEND_SIGNIN_SOCIALLLINK, 105, so the handler must match that exact constant. As with other
     * non-GET_FYBER_OFFERS calls, the fields travel in a POST body.
     */
    public void run()
    {
        Request request = new Request();
        request.sendSocialogin(this.name, this.email, this.password, this.gender, this.signwith);
        Response response = new HttpSender().handleRequestData(SEND_SIGNIN_SOCIALLLINK, request);
        Message msg = new Message();
        msg.what = SEND_SIGNIN_SOCIALLLINK;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
