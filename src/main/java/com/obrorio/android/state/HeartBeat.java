/*
 * Tracks app usage sessions. It keeps a session start time and a heartbeat time that is refreshed
 * about once a second, and saves both through Storage so that a session left open by an earlier
 * process can be closed on the next init. Starting or closing a session queues commands that write
 * the user creation time and the visit start and length into the extended config; the queue runs
 * only once setConfig has supplied a config. All state changes are meant to run on ObrorioThread,
 * which each method checks. The background ticker and the foreground listener only post work to
 * that thread.
 */
package com.obrorio.android.state;

import android.content.Context;
import android.os.Build;

import com.obrorio.android.internal.Foreground;
import com.obrorio.android.internal.SafeThread;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;

import java.util.ArrayList;
import java.util.Date;

public class HeartBeat {

	/**
	 * Saves both timestamps between process runs; a null start timestamp means no session is open.
	 */
	public interface Storage {
		public void setHeartbeatTimestamp(Long now);

		public Long getHeartbeatTimestamp();

		public void setHeartbeatStartTimestamp(Long now);

		public Long getHeartbeatStartTimestamp();
	}

	StateExtendedParamsConfig config;

	private ArrayList<Runnable> commandsToApply = new ArrayList<Runnable>();

	private Foreground foreground;

	private Storage storage;

	private Logger logger = Logger.getRootLogger().createChildLogger(this);

	/**
	 * Null while no session is open; the tick and foreground handlers test it so they never start
	 * or close a session twice.
	 */
	Long startTimestampMsecs;

	private Long heartbeatTimestampMsecs;

	/**
	 * Volatile so the ticker thread sees a shutdown() call made on another thread; the loop reads
	 * it after each wait.
	 */
	volatile boolean shutdownFlag = false;

	public HeartBeat(Storage storage, Context context) {
		this.storage = storage;
		init(context);
	}

	final ObrorioThread getObrorioThread() {
		return ObrorioThread.getInstance();
	}

	private void init(Context context) {
		getObrorioThread().check();
		logger.d("init");

		startTimestampMsecs = storage.getHeartbeatStartTimestamp();
		heartbeatTimestampMsecs = storage.getHeartbeatTimestamp();

		// If both stored values are present, the last run ended without closing its session, so
		// that session is closed with the last heartbeat as its end. For example, start 1000 and
		// heartbeat 61000 record a visit of 60000 ms.
		if (startTimestampMsecs != null && heartbeatTimestampMsecs != null) {
			closeSession();
		}
		startSession();
		new SafeThread(new Runnable() {
			@Override
			public void run() {
				// wait() needs this monitor. It gives the monitor up while waiting, and an
				// interrupt ends the ticker.
				synchronized (HeartBeat.this) {
					while (!shutdownFlag) {
						try {
							HeartBeat.this.wait(1000L);
						} catch (InterruptedException e) {
							break;
						}
						// Posted because updateHeartbeatTimestamp must run on ObrorioThread. It is
						// skipped while no session is open, so a closed session's last heartbeat
						// stays as its end.
						getObrorioThread().post(new Runnable() {
							@Override
							public void run() {
								if (startTimestampMsecs != null) {
									updateHeartbeatTimestamp();
								}
							}
						});
					}
				}
			}
		}).start();
		// Below API 14 no foreground listener exists, so a session is only closed at the next
		// init.
		if (Build.VERSION.SDK_INT >= 14) {
			foreground = new Foreground(context);
			foreground.addListener(new Foreground.Listener() {
				@Override
				public void onBecameForeground() {
					getObrorioThread().post(new Runnable() {
						@Override
						public void run() {
							if (startTimestampMsecs == null) {
								startSession();
							}
						}
					});
				}

				@Override
				public void onBecameBackground() {
					getObrorioThread().post(new Runnable() {
						@Override
						public void run() {
							if (startTimestampMsecs != null) {
								closeSession();
							}
						}
					});
				}
			});
		}

	}

	final void startSession() {
		getObrorioThread().check();
		logger.d("start session");
		updateStartTimestamp();
		updateHeartbeatTimestamp();
		// Queued because config may still be null. startSession does not drain the queue itself,
		// so this runs at the next setConfig or closeSession, and it sets the creation time only
		// if none is stored.
		commandsToApply.add(new Runnable() {
			@Override
			public void run() {
				getObrorioThread().check();
				if (config.getUserCreationTime() == null) {
					config.setUserCreationTime(new Date().getTime());
				}
			}
		});
	}

	final void closeSession() {
		getObrorioThread().check();
		logger.d("close session");

		// Both timestamps must be non-null here, since they are unboxed. They are copied to finals
		// before unsetStartTimestamp clears the field. The length is in milliseconds, narrowed to
		// int.
		final long sessionStart = startTimestampMsecs;
		final int sessionLength = (int) (heartbeatTimestampMsecs - startTimestampMsecs);

		commandsToApply.add(new Runnable() {
			@Override
			public void run() {
				getObrorioThread().check();
				config.addVisitTimestamp(sessionStart);
				config.addVisitLength(sessionLength);
			}
		});

		// Clearing the saved start stops the next init from closing this session a second time.
		unsetStartTimestamp();

		applyCommandsIfConfigSet();
	}

	private void unsetStartTimestamp() {
		getObrorioThread().check();

		startTimestampMsecs = null;

		storage.setHeartbeatStartTimestamp(null);
	}

	private void updateStartTimestamp() {
		getObrorioThread().check();

		startTimestampMsecs = new Date().getTime();

		storage.setHeartbeatStartTimestamp(startTimestampMsecs);
	}

	final void updateHeartbeatTimestamp() 			{
		getObrorioThread().check();

		heartbeatTimestampMsecs = new Date().getTime();
		storage.setHeartbeatTimestamp(heartbeatTimestampMsecs);
	}

	public void setConfig(StateExtendedParamsConfig config) {
		getObrorioThread().check();
		this.config = config;
		applyCommandsIfConfigSet();
	}

	public void shutdown() {
		shutdownFlag = true;
	}

	/**
	 * Runs the queued commands in order and then empties the queue; while config is null, commands
	 * build up.
	 */
	private void applyCommandsIfConfigSet() {
		getObrorioThread().check();
		if (config != null) {
			logger.d("apply commands");
			logger.v("count", commandsToApply.size());
			for (Runnable command : commandsToApply) {
				command.run();
			}
			commandsToApply.clear();
		}
	}
}
