/*
 * Contract for fetching msgstore messages while acknowledging ids, reporting each outcome to
 * registered listeners.
 */
package com.obrorio.android.combus;

import java.util.ArrayList;

import org.json.JSONObject;

interface MsgstoreClient {
    public interface EventListener {
        void onMsgstoreResponse(JSONObject[] msgs, long lastId);

        void onMsgstoreError();
    }

    MsgstoreClient addEventListener(MsgstoreClient.EventListener listener);

    void downloadMsgs(ArrayList<Long> ackIds, double initialDelaySecs, long lastMsgId, Long signalMessageId);

    void shutdown();
}
