/*
 * Sends the recharge request with operator, mobile number and amount on a worker thread. It then
 * posts the Response to the Handler under GET_RECHARGE.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetRechargeThread extends Thread {
    final Controller controller;
    final int operator;
    final String mobile;
    final String amount;
    final Handler handler;

    GetRechargeThread(Controller controller, int operator, String mobile, String amount, Handler handler) {
        this.controller = controller;
        this.operator = operator;
        this.mobile = mobile;
        this.amount = amount;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        // amount is passed as the caller's String, with no parsing or check here.
        request.getRecharge(this.operator, this.mobile, this.amount);
        Response response = new HttpSender().handleRequestData(GET_RECHARGE, request);
        Message message = new Message();
        message.what = GET_RECHARGE;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
