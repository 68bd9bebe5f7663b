/*
 * Writes tagged messages to the Android log through one lazily created root logger and the child
 * loggers made from it. All instances share one static minimum priority, which setRootConfig
 * replaces for the whole process. Each instance keeps its own tag, prefixed with "Obrorio.".
 * Messages below the shared threshold are dropped. Longer ones are split into numbered chunks
 * before reaching Log.println.
 */
package com.obrorio.android.logger;

import android.util.Log;

import com.obrorio.android.configuration.DummyJson;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility logger class
 */
public class Logger {
	private static Logger rootInstance;
	/**
	 * Shared by every logger instance, so changing it through any path affects all tags at once;
	 * it starts at WARN until setRootConfig runs.
	 */
	private static volatile int minPriority = Log.WARN;
	private String tag = null;
	/**
	 * Weak references let child loggers be garbage collected while still listed here; cleanup
	 * prunes the cleared entries.
	 */
	private LinkedList<WeakReference<Logger>> childLoggers = new LinkedList<WeakReference<Logger>>();
	
	public static Logger getRootLogger() {
		if (rootInstance==null) {
			rootInstance = new Logger("root");
		}
		return rootInstance;
	}
	
	/**
	 * Prunes the root's dead child references and then sets the process-wide threshold; only the
	 * root's child list is pruned.
	 */
	public static void setRootConfig(LoggerConfig config) {
		getRootLogger().cleanup();
		minPriority = config.getLogLevel();
	}
	
	private Logger(String tag) {
		setTag(tag);
	}

	/**
	 * change tag for just created logger
	 */
	public void setTag(String tag) {
		this.tag = "Obrorio."+tag;
	}
	
	private synchronized void cleanup() {
		// drop references to child loggers that were garbage collected
		Iterator<WeakReference<Logger>> iter = childLoggers.iterator();
		while (iter.hasNext()) {
			if (iter.next().get()==null) {
				iter.remove();
			}
		}
	}
	
	public void i(String message) {
		log(message, Log.INFO);
	}

	public void w(String message) {
		log(message, Log.WARN);
	}

	public void e(String message) {
		log(message, Log.ERROR);
	}

	public void d(String message) {
		log(message, Log.DEBUG);
	}

	public void v(String message) {
		log(message, Log.VERBOSE);
	}
	
	public void v(String message, Object value) {
		// The threshold is checked here as well as in log so the value is not turned into a string
		// when verbose output is off.
		if (minPriority<=Log.VERBOSE) {
			if (value==null) {
				v("..."+message+"=null");
			}
			else if (value instanceof byte[]) {
				// Byte arrays are decoded with the platform default charset rather than printed as
				// an array reference.
				v("..."+message+"="+new String((byte[])value));
			}
			else if (value instanceof DummyJson){
				v("..."+message+"="+((DummyJson)value).toDebugString());
			}
			else if (value instanceof JSONObject || value instanceof JSONArray) {
				v((("..."+message)+("="+DummyJson.convertJSONObjectToDirtyString(value))));
			}
			else {
				v("..."+message+"="+value);
			}
		}
	}	

	
	/**
	 * Common log message method; long messages are split into chunks of 4000 characters
	 */
	private void log(String message, int priority) {
		if (minPriority<=priority) {
			if (message!=null && message.length()>4000) {
				// Index of the final 4000-character chunk: a 9000-character message gives
				// 8999/4000 = 2, so three chunks cover 0-4000, 4000-8000 and 8000-9000.
				int lastChunk = (message.length()-1)/4000;
				for (int i=0;i<=lastChunk;i++) {
					// True only for the last chunk, which takes the rest of the string; for
					// exactly 8000 characters, i=1 gives 8000 >= 8000 and substring(4000).
					if (((i+1)*4000)>=message.length()) {
						doLog("chunk "+(i+1)+" of "+(lastChunk+1)+": "+message.substring(i*4000), priority);
					}
					else {
						doLog("chunk "+(i+1)+" of "+(lastChunk+1)+": "+message.substring(i*4000,(i+1)*4000), priority);
					}
				}
			}
			else {
				doLog(message, priority);
			}
		}
	}
	
	private void doLog(String message, int priority) {
		// Null messages are logged as the text "null".
		Log.println(priority, tag, message==null?"null":message);
	}
	
	/**
	 * Create child logger. The child logger is weakly referenced by its parent.
	 * @param token - tag name
	 * @return	Logger
	 */
	public synchronized Logger createChildLogger(String token) {
		Logger child = new Logger(token);
		if (childLoggers!=null) {
			childLoggers.add(new WeakReference<Logger>(child));
		}
		return child;
	}
	
	/**
	 * Same as calling createChildLogger(c.getClass().getSimpleName());
	 */
	public synchronized Logger createChildLogger(Object c) {
		return createChildLogger(c.getClass().getSimpleName());
	}

	/**
	 * Same as calling createChildLogger(c.getSimpleName());
	 */
	public synchronized Logger createChildLogger(Class<?> c) {
		return createChildLogger(c.getSimpleName());
	}
	
	public boolean isDebug() {
		return minPriority<=Log.DEBUG;
	}
	
	public int getLogLevel() {
		return minPriority;
	}

	/**
	 * Calls Log.e directly, so throwables are logged whatever minPriority is, with the stack trace
	 * attached.
	 */
	public void e(Throwable e) {
		Log.e(tag, e.getMessage(), e);
	}
}
