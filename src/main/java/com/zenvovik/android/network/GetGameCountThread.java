/*
 * Requests the game count in the background and posts the Response to the Handler tagged
 * GET_GAME_COUNT.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetGameCountThread extends Thread
{
    final Controller controller;
    final Handler handler;

    GetGameCountThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getGameCount();
        // Blocks until the server answers or a timeout fires (15 s to connect, 30 s to read), so
        // this must stay off the main thread.
        Response response = new HttpSender().handleRequestData(GET_GAME_COUNT, request);
        Message msg = new Message();
        msg.what = GET_GAME_COUNT;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
