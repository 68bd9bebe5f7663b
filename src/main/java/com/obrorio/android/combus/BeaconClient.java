/*
 * Contract for a client that pings a beacon with the last downloaded id and reports replies to
 * listeners.
 */
package com.obrorio.android.combus;

interface BeaconClient {
    public interface EventListener {
        void onBeaconResponse(Long lastId, Long messageId, String s);

    }

    BeaconClient addEventListener(BeaconClient.EventListener listener);
    void ping(long lastDownloadedMessageId, double replyTimeoutSecs, boolean waitFirst);
    void shutdown();

}
