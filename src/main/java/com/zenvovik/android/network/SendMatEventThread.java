/*
 * Sends one event id to the server on a worker thread and does not wait for any follow-up: there
 * is no Handler, and the Response is discarded.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

// Handes sendMATVaviaEvents.
class SendMatEventThread extends Thread
{
    final Controller controller;
    final String event_id;

    SendMatEventThread(Controller controller, String event_id)
    {
        this.controller = controller;
        this.event_id = event_id;
    }

    public void run()
    {
        Request request = new Request();
        request.sendMATVaviaEvents(event_id);
        new HttpSender().handleRequestData(SEND_MAT_EVENT, request);
    }
}
