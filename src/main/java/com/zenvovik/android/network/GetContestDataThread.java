/*
 * Runs the contest data request for one contest type on a worker thread. The Response goes to the
 * Handler in a Message whose what is GET_CONTEST_DATA.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

class GetContestDataThread extends Thread
{
    final Controller controller;
    final int contestType;
    final Handler handler;

    GetContestDataThread(Controller controller, int contestType, Handler handler)
    {
        this.controller = controller;
        this.contestType = contestType;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        request.getContestData(contestType);
        // This call blocks for the whole HTTP exchange. Network and JSON failures come back as
        // errorMessage inside the Response rather than as exceptions.
        Response response = new HttpSender().handleRequestData(GET_CONTEST_DATA, request);
        Message msg = new Message();
        msg.what = GET_CONTEST_DATA;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
