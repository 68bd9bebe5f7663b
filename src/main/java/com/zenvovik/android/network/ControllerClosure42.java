package com.zenvovik.android.network;

// Handes sendMATVaviaEvents.
class ControllerClosure42 extends Thread
{
    final Controller controller;
    final String event_id;

    ControllerClosure42(Controller controller, String event_id)
    {
        this.controller = controller;
        this.event_id = event_id;
    }

    public void run()
    {
        Request request = new Request();
        request.sendMATVaviaEvents(event_id);
        new HttpSender().handleRequestData(159, request);
    }
}
