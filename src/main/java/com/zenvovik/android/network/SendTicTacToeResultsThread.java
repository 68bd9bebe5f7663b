package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles results of tictactoe game.
class SendTicTacToeResultsThread extends Thread
{
    final Controller controller;
    final int results;
    final Handler handller;

    SendTicTacToeResultsThread(Controller controller, int results, Handler handller)
    {
        this.controller = controller;
        this.results = results;
        this.handller = handller;
    }

    public void run()
    {
        Request request = new Request();
        request.sendresults(this.results);
        Response response = new HttpSender().handleRequestData(149, request);
        Message msg = new Message();
        msg.what = 149;
        msg.obj = response;
        this.handller.sendMessage(msg);
    }
}
