/*
 * Performs an HTTP GET through Apache's DefaultHttpClient, sending the headers stored by
 * addRequestHeader and any timeout set beforehand, and returns the body wrapped so that closing it
 * releases the connection. A new DefaultHttpClient is made for each get, and nothing is pooled
 * between calls. abort may run on another thread: it sets a flag and aborts the live request. get
 * then either refuses to start or turns the resulting IOException into DownloadAbortedException.
 * The response code and headers are stored only after a successful get, and the getters throw
 * until then.
 */
package com.obrorio.android.downloader;

import com.obrorio.android.internal.Utils;
import com.obrorio.android.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientBase implements HttpClient {	
	private Map<String,String> headers = new HashMap<String,String>();
		
	private Header[] responseHeaders;
	private Integer responseCode;
	
	private Logger logger = Logger.getRootLogger().createChildLogger(this);
	
	@Override
	public void addRequestHeader(String name, String value)
	{
		headers.put(name, value);
		logger.d("addRequestHeader");
		logger.v(name, value);
	}
	@Override
	public void removeRequestHeader(String name) {
		headers.remove(name);
		logger.v("delete header", name);
	}
	
	private HttpGet request;
	/**
	 * The flag is set by abort and never cleared, so once aborted, every later get on this
	 * instance throws at once.
	 */
	private AtomicBoolean isAborted = new AtomicBoolean(false);
	private Long timeoutMsecs;
	
	@Override
	public void setHttpTimeout(long timeout) {
		this.timeoutMsecs = timeout;
		logger.d("setHttpTimeout");
		logger.v("timeout", timeout);
	}
		
	@Override
	public InputStream get(String url) throws DownloadAbortedException, IOException {
		logger.d("get");
		logger.v("url", url);
		
		HttpResponse response = null;
		// Pairs with the synchronized abort. An abort either lands before this check, so get
		// throws, or after request exists, so request.abort reaches it.
		synchronized(this) 
		{	
			if (this.isAborted.get()) // cancelled
				throw new DownloadAbortedException("aborted");
			
			request = new HttpGet(url);
			Iterator<Map.Entry<String, String>> entries = headers.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry<String,String> entry = entries.next();
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		
		DefaultHttpClient client = new DefaultHttpClient();
        // Null or non-positive leaves the library defaults. For example, Downloader passes
        // getTimeout()*1000, and a config without a timeout gives -1*1000 = -1000, so no timeout
        // is set.
        if (this.timeoutMsecs != null && this.timeoutMsecs > 0) 
        {
        	HttpConnectionParams.setConnectionTimeout(client.getParams(), this.timeoutMsecs.intValue());
        	HttpConnectionParams.setSoTimeout(client.getParams(), this.timeoutMsecs.intValue());
        }

        ShutdownOnCloseStream stream = null;
        try {
			response = client.execute(request);
			HttpEntity entity = response.getEntity();
			stream = new ShutdownOnCloseStream(entity.getContent(), response, client);
		} catch (IOException e) {
			if (stream!=null) { Utils.safeClose(stream);}
			// Shuts down this call's own connection manager on failure.
			client.getConnectionManager().shutdown();
			
			// A failure after abort is reported as DownloadAbortedException, so callers can tell
			// cancellation from a network error.
			if (isAborted.get()) {
				logger.d("aborted, close the stream");
				throw new DownloadAbortedException(e);
			}
			
			throw e;
		}
		
		// Stored only on success, so a failed get keeps the values from an earlier call, or null.
		responseHeaders = response.getAllHeaders();
		responseCode = response.getStatusLine().getStatusCode();
		
        return stream;
	}
	
	@Override
	public synchronized void abort() {
		logger.d("abort");

		isAborted.set(true);
		if (null!=request)
		{
			logger.d("abort the request");
			request.abort();
		}
	}
	
	@Override
	public int getResponseCode()
	{
		if (null==responseCode)
		{
			throw new IllegalStateException("must be called after get");
		}
		
		return responseCode;
	}

	@Override
	public String getResponseHeader(String name)
	{
		if (null==responseHeaders)
		{
			throw new IllegalStateException("must be called after get");
		}
		String res = null;
		
		// The first header with a case-sensitive exact name match wins, and null is returned when
		// none matches.
		for (Header hdr : this.responseHeaders)
		{
			if (hdr.getName().equals(name))
			{
				res = hdr.getValue();
				break;
			}
		}
		
		return res;
	}

	/**
	 * The caller that receives this stream from get owns it, and closing it is what frees that
	 * call's connection.
	 */
	static class ShutdownOnCloseStream extends InputStream
	{
		public ShutdownOnCloseStream(InputStream stream, HttpResponse response, DefaultHttpClient client)
		{
			this.stream = stream;
			this.response = response;
			this.client = client;
		}
		
		private final InputStream stream;
		private final HttpResponse response;
		private final DefaultHttpClient client;
		
		@Override
		public int available() throws IOException
		{
			return stream.available();
		}

		@Override
		public void mark(int readlimit)
		{
			stream.mark(readlimit);
		}

		@Override
		public boolean markSupported()
		{
			return stream.markSupported();
		}

		@Override
		public int read() throws IOException
		{
			return stream.read();
		}

		@Override
		public int read(byte[] buffer) throws IOException
		{
			return stream.read(buffer);
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException
		{
			return stream.read(buffer, offset, length);
		}

		@Override
		public synchronized void reset() throws IOException
		{
			stream.reset();
		}

		@Override
		public long skip(long n) throws IOException
		{
			return stream.skip(n);
		}

		@Override
		public void close() throws IOException
		{
			try
			{
				stream.close();
			}
			finally
			{
				// Runs even if closing the content throws. Errors from consumeContent are ignored
				// so that the connection manager shutdown always happens.
				try
				{
					if (response.getEntity()!=null)
					{
						response.getEntity().consumeContent();
					}
				}
				catch (IOException e)
				{
					// ignored
				} 
				client.getConnectionManager().shutdown();
			}
		}
	}
	
}
