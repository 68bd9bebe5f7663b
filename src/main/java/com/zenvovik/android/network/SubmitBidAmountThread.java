package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class SubmitBidAmountThread extends Thread
{
    final Controller controller;
    final int cardA_amt;
    final int cardB_amt;
    final int cardC_amt;
    final Handler handler;

    SubmitBidAmountThread(Controller controller, int cardA_amt, int cardB_amt, int cardC_amt, Handler handler)
    {
        this.controller = controller;
        this.cardA_amt = cardA_amt;
        this.cardB_amt = cardB_amt;
        this.cardC_amt = cardC_amt;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.submitBidAmount(cardA_amt, cardB_amt, cardC_amt);
        Response response = new HttpSender().handleRequestData(SEND_BID_AMOUNT, request);
        Message msg = new Message();
        msg.what = SEND_BID_AMOUNT;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
