/*
 * Requests the data of one numbered contest of a given type on a worker thread. It then posts the
 * Response to the Handler, with what set to GET_CURRENT_CONTEST_DATA so the receiver can tell this
 * reply apart from others.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles getCurrentContestData
class GetCurrentContestDataThread extends Thread
{
    final Controller controller;
    final String contest_number;
    final int contestType;
    final Handler handler;

    GetCurrentContestDataThread(Controller controller, String contest_number, int contestType, Handler handler)
    {
        this.controller = controller;
        this.contest_number = contest_number;
        this.contestType = contestType;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getCurrentContestData(contest_number, contestType);
        Response response = new HttpSender().handleRequestData(GET_CURRENT_CONTEST_DATA, request);
        Message msg = new Message();
        msg.what = GET_CURRENT_CONTEST_DATA;
        msg.obj = response;
        // The message is handled on the thread whose Looper backs the Handler, not on this worker.
        this.handler.sendMessage(msg);
    }
}
