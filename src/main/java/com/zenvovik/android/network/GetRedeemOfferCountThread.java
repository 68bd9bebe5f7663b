/*
 * Requests the redeem offer count in the background and posts the Response to the Handler tagged
 * GET_REDEEM_OFFER_CNT.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetRedeemOfferCountThread extends Thread {
    final Controller controller;
    final Handler handler;

    GetRedeemOfferCountThread(Controller controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public void run() {
        Request request = new Request();
        request.getRedeemofferscnt();
        // The Handler is told only after the whole body has been read and, on HTTP 200, parsed.
        Response response = new HttpSender().handleRequestData(GET_REDEEM_OFFER_CNT, request);
        Message message = new Message();
        message.what = GET_REDEEM_OFFER_CNT;
        message.obj = response;
        this.handler.sendMessage(message);
    }
}
