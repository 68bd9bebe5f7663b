package com.zenvovik.android.network;

import android.os.Handler;
import android.os.Message;

// Handles getGameSchedule of tictactoe game.
class GetTicTacToeScheduleThread extends Thread
{
    final Controller controller;
    final Handler handler;

    GetTicTacToeScheduleThread(Controller controller, Handler handler)
    {
        this.controller = controller;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.gettictacschedule();
        Response response = new HttpSender().handleRequestData(147, request);
        Message msg = new Message();
        msg.what = 147;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
