/*
 * Fetches the game status on a worker thread and returns it to the Handler. The code used is
 * GET_CARD_GAME_STATUS, so receivers must match that constant rather than one named after this
 * thread.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetGameStatusThread extends Thread
{
    final Controller controller;
    final Handler handler;

    GetGameStatusThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getGameStatus();
        Response response = new HttpSender().handleRequestData(GET_CARD_GAME_STATUS, request);
        Message msg = new Message();
        msg.what = GET_CARD_GAME_STATUS;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
