/*
 * Fetches one page of previous contests of a given type on a worker thread. It posts the Response
 * to the Handler with what = GET_PREV_CONTEST.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles getPrevContest.
class GetPrevContestThread extends Thread
{
    final Controller controller;
    final int page;
    final int contestType;
    final Handler handler;

    GetPrevContestThread(Controller controller, int page, int contestType, Handler handler)
    {
        this.controller = controller;
        this.page = page;
        this.contestType = contestType;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        // page and contestType are passed in the same order as in GetFutureContestThread; only the
        // request method and the code differ.
        request.getPrevContest(page,contestType);
        Response response = new HttpSender().handleRequestData(GET_PREV_CONTEST, request);
        Message msg = new Message();
        msg.what = GET_PREV_CONTEST;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
