/*
 * Polls a beacon over UDP: ping starts a background thread that sends a JSON request with the app
 * key, session id and last downloaded id, then waits for one JSON reply. Unknown or unparsable
 * replies, and failed exchanges that ended early, are retried after a wait; the first usable reply
 * is handed once to every listener as its last_id, message_id and s fields, and the thread then
 * stops. A shutdown flag guarded by the object's monitor is checked by the thread, the receive
 * loop and the dispatch step. shutdown sets it, drops the listeners and wakes a pending doWait,
 * and an instance cannot be pinged again afterwards.
 */
package com.obrorio.android.combus;

import com.obrorio.android.internal.SafeThread;
import com.obrorio.android.internal.Utils;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.state.StateBasicConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class BeaconUdpClient implements BeaconClient {

    Logger logger = Logger.getRootLogger().createChildLogger("ComBus"+getClass().getSimpleName());

    private ArrayList<EventListener> listeners = new ArrayList<EventListener>();
    private StateBasicConfig userConfig;
    private String host;
    private int port;
    
	public BeaconUdpClient(StateBasicConfig userConfig, String host, int port) {
		this.userConfig = userConfig.cloneConfig();
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Sends one ping and blocks until a reply arrives, the timeout passes or shutdown is seen.
	 * Returns the parsed reply, an empty JSONObject when the request or reply JSON fails, or null
	 * when no reply came or a socket error occurred.
	 */
	protected JSONObject doPingAndWaitForReply (long lastDownloadedMessageId, double replyTimeoutSecs) {
		JSONObject result = null;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setReceiveBufferSize(256);
			socket.setSendBufferSize(1024);
			InetAddress address = InetAddress.getByName(host);
			JSONObject sendObj = new JSONObject();
			sendObj.put("app_id", userConfig.getAppKey());
			sendObj.put("sid", userConfig.getSid());
			sendObj.put("last_id", lastDownloadedMessageId);
			String sendData = sendObj.toString();
			DatagramPacket sendPacket = new DatagramPacket(sendData.getBytes(), sendData.getBytes().length, address, port);
			socket.send(sendPacket);
			logger.d("do ping");
			logger.v("sendPacket", sendData+" ("+host+":"+port+")");
			byte[] buffer = new byte[1024];
			DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
			// The short receive timeout gives the loop below a chance to check the deadline and
			// the shutdown flag between receives.
			socket.setSoTimeout(1000);
			String response = null;
			long startTime = new Date().getTime();
			logger.d("wait");
			logger.v("replyTimeoutSecs", replyTimeoutSecs);
			// poll in 1 second slices until a reply arrives, the overall timeout passes or the client is shut down
			while (true) {
				try {
					socket.receive(receivePacket);
					logger.d("data received");
					// Only the received length is decoded because the 1024-byte buffer may hold
					// less; a longer datagram is truncated to the buffer and then usually fails to
					// parse.
					response = new String(receivePacket.getData(), 0, receivePacket.getLength(), "UTF-8");
					logger.v("data", response);
					break;
				}
				catch (SocketTimeoutException e) {
					// With replyTimeoutSecs 2.5 the deadline is 2500 ms, so the third timed-out
					// receive, at about 3000 ms, ends the loop.
					if (new Date().getTime() - startTime >= 1000.0 * replyTimeoutSecs) {
						logger.d("timeout "+e);
						break;
					}
					// Shutdown is only seen after a receive times out, so it takes effect within
					// about one second.
					synchronized (this) {
						if (shutdownFlag) {
							break;
						}
					}
				}
			}
			if (response != null) {
				result = new JSONObject(response);
			}
		} catch (UnknownHostException e) {
			logger.e(e);
        } catch (SocketException e) {
        	logger.e(e);
        } catch (JSONException e) {
        	// An empty object is returned instead of null, and ping treats it as an unknown
        	// response that is retried after a full wait.
        	result = new JSONObject();
        	logger.e(e);
		} catch (IOException e) {
			logger.e(e);
		} finally {
        	if (socket != null) {
        		socket.close();
        	}
		}
		return result;
	}
	/**
	 * Set once by shutdown and read under the object's monitor by the polling thread; it is never
	 * cleared.
	 */
	protected boolean shutdownFlag;

	/**
	 * Each call starts its own thread, which repeats exchanges until one reply is dispatched or
	 * shutdown is seen, and throws once the client has been shut down. timeoutSecs serves both as
	 * the reply timeout and as the retry wait.
	 */
	@Override
	public synchronized void ping (final long lastDownloadedMessageId, final double timeoutSecs, final boolean skipFirstPing) {
		if (shutdownFlag) {
			throw new RuntimeException("unable to start, was shutted down, use a new object");
		}
		logger.v("ping lastDownloadedMessageId", lastDownloadedMessageId);
		logger.v("timeoutSecs", timeoutSecs);
		new SafeThread(new Runnable() {
			@Override
			public void run() {
				if (skipFirstPing) {
					// Delays the first ping by timeoutSecs; a shutdown during this wait ends it
					// early through notify.
					doWait(timeoutSecs);
				}
				while (true) {
					synchronized (BeaconUdpClient.this) {
						if (shutdownFlag) {
							break;
						}
					}
					long startTime = Utils.getUnixTimestampSecs();
					JSONObject response = doPingAndWaitForReply(lastDownloadedMessageId, timeoutSecs);
					long endTime = Utils.getUnixTimestampSecs();
					if (response != null) {
						try {
							Long lastId = null;
							String s = null;
							Long messageId = null;
							if (response.has("s")) {
								s = response.getString("s");
								// When s is n the reply carries no message id; any other s must
								// come with message_id, or the JSONException branch waits and
								// retries.
								if (s.equals("n")) {
									//nothing
								}
								else {
									messageId = response.getLong("message_id");
								}
							} else if (response.has("last_id")) {
								// A reply without s but with last_id reports the server's latest
								// id and no new message.
								lastId = response.getLong("last_id");
							}
							else {
								logger.e("unknown response from server is received");
								doWait(timeoutSecs);
								continue;
							}
							// The flag is checked again under the lock so that a shutdown during
							// the exchange keeps listeners from being called.
							synchronized (BeaconUdpClient.this) {
								if (shutdownFlag) {
									break;
								}
								onResponse(lastId, messageId, s);
							}
							// One dispatched reply ends the thread, so the next round needs
							// another call to ping.
							break;
						} catch (JSONException e) {
							logger.e(e);
							doWait(timeoutSecs);
						}
					} else {
						// The timestamps are whole seconds. A failure that returned in under half
						// the timeout waits out the rest; for example timeoutSecs 30 and a failure
						// after 2 s waits 28 s. A slower failure retries at once, since the
						// receive already used the time.
						long delta = endTime-startTime;
						if (delta < timeoutSecs/2) {
							delta = (long) (timeoutSecs - delta);
							logger.d("error, wait");
							logger.v("delta", delta);
							doWait(delta);
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * wait releases the monitor so shutdown can run and notify. Waiting is clamped to at least 1
	 * ms because wait(0) would block until notified; for example 0.0004 s gives 0 ms and becomes
	 * 1.
	 */
	final synchronized void doWait(double timeoutSecs) {
        long waitMsecs = Math.max(1, (long) (timeoutSecs * 1000));
        logger.d("doWait");
		logger.v("waitMsecs", waitMsecs);
		try {
			wait(waitMsecs);
		} catch (InterruptedException e) {
			logger.e(e);
		}
	}
	
	/**
	 * Listeners run while this object's lock is held, so a slow listener holds up shutdown and the
	 * polling thread.
	 */
	final synchronized void onResponse (Long lastId, Long messageId, String s) {
		for (EventListener l: listeners) {
			l.onBeaconResponse(lastId, messageId, s);
		}
	}

	@Override
	public synchronized BeaconClient addEventListener (EventListener eventListener) {
		listeners.add(eventListener);
		return this;
	}

	@Override
	public synchronized void shutdown () {
		shutdownFlag = true;
		listeners.clear();
		// Wakes a thread waiting in doWait so it sees the flag without sleeping out its delay.
		notify();
	}
}
