/*
 * Builds the msgstore query from the app key, session id, last message id, optional signal id and
 * acknowledged ids, and hands it to a Downloader with the requested delay. The downloaded body
 * becomes message objects for the listeners. The done flag, guarded by the instance lock, lets
 * only the first result or a shutdown through; after that, results are dropped and no listener is
 * called.
 */
package com.obrorio.android.combus;

import com.obrorio.android.downloader.Downloader;
import com.obrorio.android.downloader.DownloaderConfig;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.state.StateBasicConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the messages from the msgstore over HTTP after the given delay and calls its listeners back once:
 * GET http://host:port/msgs?app_id=&sid=&last_id=[&signal_id=][&ack=1,2] answers {"msgs":[...],"last_id":n}.
 */
class MsgstoreHttpClient implements MsgstoreClient, Downloader.OnDownloaderResult {
    private final Logger logger = Logger.getRootLogger().createChildLogger("ComBus" + getClass().getSimpleName());
    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();
    private final String host;
    private final int port;
    private final StateBasicConfig userConfig;
    private final Downloader downloader;
    /**
     * Set on the first delivered result or on shutdown and never cleared, so listeners hear at
     * most one outcome from this instance.
     */
    private boolean done;

    MsgstoreHttpClient(String host, int port, StateBasicConfig userConfig, DownloaderConfig downloadConfig) {
        this.host = host;
        this.port = port;
        this.userConfig = userConfig.cloneConfig();
        this.downloader = new Downloader(downloadConfig);
    }

    @Override
    public synchronized MsgstoreClient addEventListener(EventListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public void downloadMsgs(ArrayList<Long> ackIds, double initialDelaySecs, long lastMsgId, Long signalMessageId) {
        // Example: lastMsgId 7, signal 9 and acks [1, 2] append last_id=7, signal_id=9 and ack=1,2
        // after the encoded app_id and sid.
        StringBuilder url = new StringBuilder("http://").append(host).append(':').append(port).append("/msgs?app_id=");
        try {
            url.append(URLEncoder.encode(userConfig.getAppKey(), "UTF-8"))
                    .append("&sid=").append(URLEncoder.encode(userConfig.getSid(), "UTF-8"));
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, and UTF-8 is a charset every Java
            // platform must support, so this branch only rethrows the checked exception unchecked.
            throw new IllegalStateException(e);
        }
        url.append("&last_id=").append(lastMsgId);
        if (signalMessageId != null) {
            url.append("&signal_id=").append(signalMessageId);
        }
        // A null or empty ack list adds no ack parameter at all.
        if (ackIds != null && !ackIds.isEmpty()) {
            url.append("&ack=");
            for (int i = 0; i < ackIds.size(); i++) {
                url.append(i > 0 ? "," : "").append(ackIds.get(i));
            }
        }
        logger.v("url", url);
        downloader.subscribeOnResultListener(this);
        downloader.download("msgstore", url.toString(), initialDelaySecs);
    }

    @Override
    public boolean onDownloaderResult(String downloadId, InputStream stream) {
        JSONObject[] msgs = null;
        long lastId = 0;
        if (stream != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads the whole body before parsing, since JSONObject needs the complete text.
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                JSONObject response = new JSONObject(out.toString("UTF-8"));
                // A body without msgs or last_id throws JSONException and is reported as an error,
                // just like a read failure.
                JSONArray array = response.getJSONArray("msgs");
                lastId = response.getLong("last_id");
                msgs = new JSONObject[array.length()];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = array.getJSONObject(i);
                }
            } catch (IOException | JSONException e) {
                logger.e(e);
                msgs = null;
            }
        }
        ArrayList<EventListener> toCall;
        // The check and the listener snapshot happen under the lock, so a concurrent shutdown or a
        // second result cannot also deliver; the callbacks then run outside the lock on the copy.
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            toCall = new ArrayList<EventListener>(listeners);
        }
        for (EventListener l : toCall) {
            if (msgs != null) {
                l.onMsgstoreResponse(msgs, lastId);
            } else {
                l.onMsgstoreError();
            }
        }
        return false;
    }

    @Override
    public void shutdown() {
        synchronized (this) {
            done = true;
            listeners.clear();
        }
        downloader.shutdown();
    }
}
