/*
 * Loads the app download history for one section and page off the caller's thread. It posts the
 * Response under GET_APP_DOWNLOAD_HISTORY; that code's name differs from the thread's, so
 * receivers must switch on that constant.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.os.Handler;
import android.os.Message;

// Handles getDownload history.
class GetDownloadHistoryThread extends Thread
{
    final Controller controller;
    final int section;
    final int page;
    final Handler handler;

    GetDownloadHistoryThread(Controller controller, int section, int page, Handler handler)
    {
        this.controller = controller;
        this.section = section;
        this.page = page;
        this.handler = handler;
    }

    public void run()
    {
        Request request = new Request();
        // The arguments go as section first, then page, the same order as in the constructor.
        request.getDownloadHistory(section,page);
        Response response = new HttpSender().handleRequestData(GET_APP_DOWNLOAD_HISTORY, request);
        Message msg = new Message();
        msg.what = GET_APP_DOWNLOAD_HISTORY;
        msg.obj = response;
        this.handler.sendMessage(msg);
    }
}
