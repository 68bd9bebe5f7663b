package com.obrorio.android.downloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP client interface.
 */
public interface HttpClient {
	
	/**
	 * Adds header to request.
	 * @param name header name
	 * @param value header value
	 */
	void addRequestHeader(String name, String value);
	
	/**
	 * Removes header from request.
	 * @param name header name
	 */
	void removeRequestHeader(String name);
	
	
	/**
	 * Sets timeout for HTTP connection used by {@link #get(String)}.
	 * @param timeoutMsecs timeout in milliseconds
	 */
	void setHttpTimeout(long timeoutMsecs);
	
	/**
	 * Downloads by specified url.
	 * @param url url to download
	 * @return stream with the response content
	 * @throws DownloadAbortedException if it is aborted, otherwise throws IOException
	 * if download fails
	 */
	InputStream get(String url) throws DownloadAbortedException, IOException;
	
	/**
	 * Returns HTTP response code (called after download procedure).
	 * @return HTTP response code
	 * @throws {@link IllegalStateException} if called before {@link #get(String)}
	 */
	int getResponseCode();
		
	/**
	 * Returns HTTP response header.
	 * @param name header name
	 * @return response header
	 * @throws {@link IllegalStateException} if called before {@link #get(String)}
	 */
	String getResponseHeader(String name);
	
	/**
	 * Aborts {@link #get(String)} if it is performing
	 */
	void abort();
	
	/**
	 * Thrown when a download was aborted.
	 */
	public class DownloadAbortedException extends Exception {
		/**
		 * Wraps the IOException that ended a request after abort() was called.
		 */
		DownloadAbortedException(IOException e) {
			super(e);
		}
		
		/**
		 * Used when abort() was called before get() built its request, so no connection was
		 * opened.
		 */
		public DownloadAbortedException(String string) {
			super(string);
		}
	}
	
}
