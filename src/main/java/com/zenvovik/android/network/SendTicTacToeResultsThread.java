package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles results of tictactoe game.
class SendTicTacToeResultsThread extends Thread
{
    final Controller controller;
    final int results;
    final Handler handler;

    SendTicTacToeResultsThread(Controller controller, int results, Handler handler)
    {
        this.controller = controller;
        this.results = results;
        this.handler = handler;
    }

    /**
     * results is sent as a single int, unchecked. The handler receives SEND_TICTACTOE_RESULTS,
     * 149, so it can tell this reply from the schedule and play replies.
     */
    public void run()
    {
        Request request = new Request();
        request.sendresults(this.results);
        Response response = new HttpSender().handleRequestData(SEND_TICTACTOE_RESULTS, request);
        Message msg = new Message();
        msg.what = SEND_TICTACTOE_RESULTS;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
