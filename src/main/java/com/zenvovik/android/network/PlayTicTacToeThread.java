package com.zenvovik.android.network;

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
        Response response = new HttpSender().handleRequestData(148, request);
        Message msg = new Message();
        msg.what = 148;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
