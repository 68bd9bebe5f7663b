/*
 * Sends the play request on a worker thread and posts the Response to the Handler under
 * PLAY_TIC_TAC_TOE.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles playgame of tictactoe game.
class PlayTicTacToeThread extends Thread
{
    final Controller controller;
    final Handler handler;

    PlayTicTacToeThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.playtictactoe();
        // No user data is passed here; HttpSender adds the stored uid and authtoken to every
        // request.
        Response response = new HttpSender().handleRequestData(PLAY_TIC_TAC_TOE, request);
        Message msg = new Message();
        msg.what = PLAY_TIC_TAC_TOE;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
