/*
 * Sends the phone, code, name, country code and signwith value through sendMobileLogin on a worker
 * thread. It then posts the Response to the Handler tagged SEND_LOGIN_MOBILE.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class SendMobileLoginThread extends Thread
{
    final Controller controller;
    final String phone;
    final String code;
    final String name;
    final int countryCode;
    final int signwith;
    final Handler handler;

    SendMobileLoginThread(Controller controller, String phone, String code, String name, int countryCode, int signwith, Handler handler)
    {
        this.controller = controller;
        this.phone = phone;
        this.code = code;
        this.name = name;
        this.countryCode = countryCode;
        this.signwith = signwith;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        // All five values are fixed at construction and are passed to sendMobileLogin in the
        // constructor's order.
        request.sendMobileLogin(this.phone, this.code, this.name, this.countryCode, this.signwith);
        Response response = new HttpSender().handleRequestData(SEND_LOGIN_MOBILE, request);
        Message msg = new Message();
        msg.what = SEND_LOGIN_MOBILE;
        msg.obj = response;
        // SEND_LOGIN_MOBILE (160) and SEND_LOGIN_MOBILE_EXISTING (161) are separate codes, so one
        // Handler can serve both login threads.
        this.handler.sendMessage(msg);
    }
}
