package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class SendMobileLoginThread extends Thread
{
    final Controller controller;
    final String name;
    final String email;
    final String password;
    final int gender;
    final int signwith;
    final Handler handler;

    SendMobileLoginThread(Controller controller, String name, String email, String password, int gender, int signwith, Handler handler)
    {
        this.controller = controller;
        this.name = name;
        this.email = email;
        this.password = password;
        this.gender = gender;
        this.signwith = signwith;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.sendMobileLogin(this.name, this.email, this.password, this.gender, this.signwith);
        Response response = new HttpSender().handleRequestData(SEND_LOGIN_MOBILE, request);
        Message msg = new Message();
        msg.what = SEND_LOGIN_MOBILE;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
