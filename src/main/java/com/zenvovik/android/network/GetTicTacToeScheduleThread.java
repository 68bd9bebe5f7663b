/*
 * Fetches the tic-tac-toe schedule in the background and posts the Response to the Handler with
 * what = GET_TICTACTOE_SCHEDULE.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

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
        // The request method is the lower-case gettictacschedule, but receivers match on the code,
        // not on this name.
        request.gettictacschedule();
        Response response = new HttpSender().handleRequestData(GET_TICTACTOE_SCHEDULE, request);
        Message msg = new Message();
        msg.what = GET_TICTACTOE_SCHEDULE;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
