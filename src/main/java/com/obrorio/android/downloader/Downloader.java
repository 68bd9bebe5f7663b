package com.obrorio.android.downloader;

import com.obrorio.android.internal.SafeThread;
import com.obrorio.android.internal.Utils;
import com.obrorio.android.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Implement backoff http download with resume function and configurable parameters. <br>
 * Notice that Downloader uses only one subscribed OnDownloaderResult listener to pass the result;
 * subscribing another listener replaces the previous one.
 * */
public class Downloader {
	
    public interface OnDownloaderResult
    {
    	/**
    	 * Called when download is done.
    	 * This callback allows to consume and close the stream synchronously.
    	 * Return true if stream was NOT closed instantly (i.e. handling by async mechanism);
    	 * otherwise downloader will close the stream after function ends.
    	 * Otherwise returns false to close the stream immediatly.
    	 * @param downloadId  The id passed in {@link #download}
    	 * @param stream InputStream to consume (can be null when failed)
    	 * @return true for delayed processing, false otherwise
    	 */
    	boolean onDownloaderResult(String downloadId, InputStream stream);
    }
    
    private HttpClient client;
    private OnDownloaderResult   listener;
    private DownloaderConfig config;
    private File   tmpdir;
    
    /**
     * Guarded by this monitor. Only shutdown() sets it and nothing clears it, so after shutdown
     * this instance starts no further request.
     */
    private boolean shutdownFlag;
    Logger logger = Logger.getRootLogger().createChildLogger(this);
        
    /**
     * Constructor, initialize config.
     * @param config The config controlling the flow of downloader.
     */
    public Downloader(DownloaderConfig config) {
    	logger.d("init");
        this.config = (null==config)? new DownloaderConfig(null):config.cloneConfig();
    }
    
    /**
     * Sets the folder where tmp files are kept, if NULL, Downloader DOESN'T support resume &
     * partial download, otherwise partial downloads will be supported.
     * @param dir The local folder where Downloader will store tmp files to support resume & partial download.
     */
    public void setPartialsTmpDir(File dir) { this.tmpdir = dir; }
    
    /**
     * Start downloading the specified url.<br/>
     * Downloading is done in background thread so it doesn't block this current thread.
     * Notice that client has to call {@link #subscribeOnResultListener} beforehand,
     * otherwise there is no way to consume a stream.
     * @param downloadId The id of this download, passed out in OnDownloaderResult listener callback.
     * @param url The url to this downloader
     * @param initialDelaySecs The initial delay in seconds before downloading.
     */
    public void download(String downloadId, String url, double initialDelaySecs) {
        config.logDebug(logger);
        doDownloadInNewThread(downloadId, url, initialDelaySecs, 0);
    }

	private void doDownloadInNewThread(final String downloadId, final String url, final double initialDelaySecs, final int retryNo) {
		SafeThread thr = new SafeThread(new Runnable() {
			public void run()
        	{
        		logger.d("thread started");
        		doDownload(downloadId, url, initialDelaySecs, retryNo);
        	}
		});
		
		thr.start();
	}
    
	/**
	 * Method performing actual download,
	 * schedules a retry with backoff if the download fails.
	 * @param downloadId The id of this download, passed out in OnDownloaderResult listener callback.
     * @param url The url to actual download
     * @param initialDelaySecs The initial delay for downloading.
     * @param retryNo Number of retry
	 */
    final void doDownload(String downloadId, String url, 
    		double initialDelaySecs, int retryNo) { 
    	logger.d("doDownload");
    	logger.v("downloadId", downloadId);
    	logger.v("url", url);
    	logger.v("initialDelaySecs", initialDelaySecs);
    	logger.v("retryNo", retryNo);
    	if (0==retryNo)
    	{
    		logger.v("config", config);
    		logger.v("url", url);
    	}
    	
        // The delay uses wait() on this monitor rather than sleep, so shutdown()'s notify() can
        // end it early. The shutdownFlag check below then stops the attempt before any request.
        synchronized (this)
        {
        	if (initialDelaySecs>0) // sleep
        	{
        		try
                {
        			logger.d("sleep");
                	wait((long)(initialDelaySecs*1000));
        			logger.d("wakeup");
                }
                catch (InterruptedException e)
                {
                	logger.e(e);
                    return;
                }
        	}
        	
        	if (shutdownFlag)
        	{
        		return;
        	}
        }
        
        logger.d("fire");
        InputStream stream = null;
        boolean result = false;
        boolean isResponseProcessed = false;
        try
        {
            HttpClient httpClient;
            synchronized (this)
            {
            	// The client is published under the lock so shutdown() can abort a request in
            	// flight. The finally block clears it, so a later shutdown() does not reach a
            	// finished client.
            	client = httpClient = getHttpClient();
            	
            	// Timeout in config is in seconds, the client expects milliseconds.
            	client.setHttpTimeout(this.config.getTimeout() * 1000);
            }   
            
            stream = httpClient.get(url);
            logger.d("success");
            // Once get() returns, the attempt counts as a success. A failure in the listener or in
            // close() after this point triggers no retry.
            result = true; 
            synchronized (this)
            {
                // The listener runs while this monitor is held, so shutdown() and (un)subscribe
                // calls block until the callback returns.
                if (listener!=null && !shutdownFlag) // onDownload listener is installed and not shutdown.
                { 
            		isResponseProcessed = listener.onDownloaderResult(downloadId, stream); 
                }  
                else 
            	{
                	stream.close();
            	}
            }
        }
        catch (ClientProtocolException e)
        {
        	logger.e(e);
        }
        catch (ConnectTimeoutException e) // timeout
        {	
        	logger.e(e);
        }
        catch (HttpClient.DownloadAbortedException e)
        {
        	logger.d("aborted!");
        }
        catch (IOException e)
        {
        	logger.e(e);
        }
        finally
        {
        	// If the listener returns true, it owns the stream and must close it itself.
        	if (!isResponseProcessed) { Utils.safeClose(stream); } // Only close stream if response not processed.
        	synchronized(this)
			{
        		client = null;
			}
        	
            if (!result) // enable backoff & retry
            {
            	if (retryNo<config.getRetryMaxCount()) {
                	
            		// Delay is initial * coef^retryNo, capped at the max delay. With initial 1 and
            		// coef 2, retries wait 1, 2, 4, 8 s. With defaults (coef 1, no cap) every
            		// retry waits 1 s.
            		double delay = config.getRetryInitialDelaySecs() * Math.pow(config.getRetryCoef(), retryNo);
            		if (delay>=config.getRetryMaxDelaySecs())
            		{
            			delay = config.getRetryMaxDelaySecs();
            		}
            		// An abort caused by shutdown() also lands here. The new attempt finds
            		// shutdownFlag after its delay and returns without calling the listener.
            		doDownloadInNewThread(downloadId, url, delay, retryNo+1);
            		
                } 
            	else synchronized (this) // failed, final, pass null
            	{
            		if (listener!=null) listener.onDownloaderResult(downloadId, null);
            	}
            }
        }
    }
    
    /**
     * A new client is built for every attempt, so an aborted client from an earlier attempt is
     * never reused.
     */
    protected HttpClient getHttpClient()
    {
    	HttpClient result;
    	
        if (null==tmpdir)
        {
        	logger.d("no partials for http transport");
        	result = new HttpClientBase();
        }
        else // tmp dir for partials is present, therefore turn partial downloads on
        {
        	result = new HttpClientPartialSupported(new HttpClientBase(), tmpdir);
        }
        
    	return result;
    }

    /**
     * Subscribe listener to onDownloaderResult event.
     * Note: only one listener is kept, a new subscription replaces the previous listener.
     * @param listener
     */
    public synchronized void subscribeOnResultListener(OnDownloaderResult listener)
    {
        this.listener = listener;
    }
    
    /**
     * Unsubscribe listener from onDownloaderResult event.
     * @param listener
     */
    public synchronized void unsubscribeOnResultListener(OnDownloaderResult listener)
    {
    	// Compares by identity, so unsubscribing a listener that has already been replaced leaves
    	// the current one in place.
    	if (this.listener == listener) this.listener = null;
    }

    /**
     * Attempt to cancel current download.
     */
    public synchronized void shutdown()
    {
        logger.d("shutdown");
    	// Only an attempt currently inside its request has a client. Attempts waiting out a delay
    	// are handled by the flag and notify() below.
    	if (null!=client)
        {
    		client.abort();
        }
        
        shutdownFlag = true;
        // notify() wakes one thread waiting in doDownload's delay, which then sees shutdownFlag
        // and returns.
        notify();
    }
    
}
