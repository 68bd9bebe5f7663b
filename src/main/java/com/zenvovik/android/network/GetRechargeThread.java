package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetRechargeThread extends Thread {
    final Controller controller;
    final int amount;
    final String mobile;
    final String operator;
    final Handler handler;

    GetRechargeThread(Controller controller, int amount, String mobile, String operator, Handler handler) {
        this.controller = controller;
        this.amount = amount;
        this.mobile = mobile;
        this.operator = operator;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.getRecharge(this.amount, this.mobile, this.operator);
        Response response = new HttpSender().handleRequestData(GET_RECHARGE, request);
        Message message = new Message();
        message.what = GET_RECHARGE;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
