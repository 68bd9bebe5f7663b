/*
 * Reports an event code with provider, offer and package details to the server on a worker thread.
 * Unlike the Handler-based threads, it discards the Response, so nothing tells the caller whether
 * the report arrived.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

// Handes sendEvents.
class SendEventThread extends Thread
{
    final Controller controller;
    final int evt_code;
    final String provider;
    final String offer_id;
    final String offer_name;
    final String package_name;

    SendEventThread(Controller controller, int evt_code, String provider, String offer_id, String offer_name, String package_name)
    {
        this.controller = controller;
        this.evt_code = evt_code;
        this.provider = provider;
        this.offer_id = offer_id;
        this.offer_name = offer_name;
        this.package_name = package_name;
    }

    public void run()
    {
        Request request = new Request();
        request.sendEvents(evt_code, provider, offer_id, offer_name, package_name);
        // The returned Response is dropped, so any errorMessage it holds is never seen.
        new HttpSender().handleRequestData(SEND_EVENT_TO_VAVIA, request);
    }
}
