package com.obrorio.android.downloader;

import com.obrorio.android.configuration.ComponentConfig;
import com.obrorio.android.configuration.JsonInterface;
import com.obrorio.android.logger.Logger;

import org.json.JSONObject;

/**
 * Downloader configuration class, encapsulates the configuration (attributes) and utility methods 
 * for the configuration Json of Downloader. 
 *
 */
public class DownloaderConfig extends ComponentConfig {

	/** Key in config for max retry attempts of downloads. **/
	private static final String CONFIG_KEY_RETRY_MAX_COUNT      	= "retry_max_count";
	
	/** Key in config for factor of growing of init delay (exponentially) with each retry attempt. **/
	private static final String CONFIG_KEY_RETRY_COEFFICIENT   	    = "retry_coefficient";
	
	/** Key in config for initial delay in seconds between retry attempts. **/
	private static final String CONFIG_KEY_RETRY_INITIAL_DELAY_SECS	= "retry_initial_delay";
	
	/** Key in config for max delay in seconds for retry. **/
	private static final String CONFIG_KEY_RETRY_MAX_DELAY_SECS		= "retry_max_delay";
	
	/** Key in config for timeout for request to download. **/
	private static final String CONFIG_KEY_TIMEOUT					= "timeout";
	
	/** Determines if the current config is default (i.e. empty by construction). **/
	private boolean isDefault = false;
	
    /**
     * Constructor.
     * @param json Json config for Downloader.
     */
    public DownloaderConfig(JsonInterface json) {
    	super(json);
    	// Runs after super() so that node is already set. isDefault reflects only the keys present
    	// at construction, and later setters never change it.
    	init();
    }
    
    /**
     * Updates config object with the values of the given config.
     * @param config The config to update by.
     */
    public void update(DownloaderConfig config) {
    	// update accept ONLY filtered paths
    	isDefault = config.isDefault;
    	
    	// Copies only these five keys. isDefault is taken from the source as well, not recomputed.
    	node.setDouble(CONFIG_KEY_RETRY_INITIAL_DELAY_SECS,  	config.node.getDouble(CONFIG_KEY_RETRY_INITIAL_DELAY_SECS, null));
    	node.setInteger(CONFIG_KEY_RETRY_MAX_DELAY_SECS,      	config.node.getInteger(CONFIG_KEY_RETRY_MAX_DELAY_SECS, null));
    	node.setInteger(CONFIG_KEY_RETRY_MAX_COUNT,       		config.node.getInteger(CONFIG_KEY_RETRY_MAX_COUNT, null));
    	node.setDouble(CONFIG_KEY_RETRY_COEFFICIENT,       		config.node.getDouble(CONFIG_KEY_RETRY_COEFFICIENT, null));
    	node.setInteger(CONFIG_KEY_TIMEOUT,       				config.node.getInteger(CONFIG_KEY_TIMEOUT, null));
    }
    
    private void init()
    {
    	// mark the config objects as being default
    	// if no overriding performed, this configuration is default
    	isDefault = (node.getKeys().size()==0);
    }
    
    public boolean isDefault() { return isDefault;}
    
    /**
     * Returns initial delay in seconds before the first retry attempt
     * @return Initial delay in seconds before the first retry attempt
     */
    public double getRetryInitialDelaySecs() {
    	// Only values at or below -1, including the unset default, fall back to 1 s. A stored 0
    	// passes through, which makes retries start without any wait.
    	double delay = node.getDouble(CONFIG_KEY_RETRY_INITIAL_DELAY_SECS, -1.0);
    	return delay <= -1.0 ?
    		1.0 : // 1 second as default

    		delay;
    }
    
    public void setRetryInitialDelaySecs(double secs) {
    	node.setDouble(CONFIG_KEY_RETRY_INITIAL_DELAY_SECS, secs);
    }

    /**
     * Returns maximum delay in seconds between two download attempts
     * @return Maximum delay in seconds between two download attempts
     */
    public int getRetryMaxDelaySecs() {
    	// Only exactly -1 (or absence) means unlimited. Any other negative value caps every delay
    	// to that value, and a non-positive delay skips the wait.
    	return node.getInteger(CONFIG_KEY_RETRY_MAX_DELAY_SECS, -1)==-1 ?
    		Integer.MAX_VALUE : // absence = unlimited
    			
    		node.getInteger(CONFIG_KEY_RETRY_MAX_DELAY_SECS, -1);
    }
    
    public void setRetryMaxDelaySecs(int secs) {
    	node.setInteger(CONFIG_KEY_RETRY_MAX_DELAY_SECS, secs);
    }

    /**
     * Returns maximum number of downloading attempts
     * @return Maximum number of downloading attempts
     */
    public int getRetryMaxCount() {
    	// Absence means unlimited retries. A value of 0 allows a single attempt, followed at once
    	// by the null result.
    	return node.getInteger(CONFIG_KEY_RETRY_MAX_COUNT, -1)==-1 ?
    		Integer.MAX_VALUE: // absence = unlimited
    		
    		node.getInteger(CONFIG_KEY_RETRY_MAX_COUNT, -1);
    }
    
    public void setRetryMaxCount(int count) {
    	node.setInteger(CONFIG_KEY_RETRY_MAX_COUNT, count);
    }

    /**
     * Returns coefficient of growing of delay between two download attempts  
     * @return Coefficient of growing of delay between two download attempts 
     */
    public double getRetryCoef() {
    	double coef = node.getDouble(CONFIG_KEY_RETRY_COEFFICIENT, -1.0);
    	// Values at or below 0.001, including the unset -1, become 1.0, giving a constant delay.
    	// Values between 0.001 and 1 make each delay shorter than the one before.
    	return coef <= 0.001 ? 
    		1.0: // growing at once = no growing at all
    	
    		coef;
    }
    
    public void setRetryCoef(Double coef) {
    	node.setDouble(CONFIG_KEY_RETRY_COEFFICIENT, coef);
    }
    
    /**
	 * @return The timeout for connection.
	 */
	public int getTimeout() { return node.getInteger(CONFIG_KEY_TIMEOUT, -1); }
	
	/**
	 * Sets the timeout for connection.
	 * @param timeout The timeout for connection (in seconds)
	 */
	public void setTimeout(int timeout) { node.setInteger(CONFIG_KEY_TIMEOUT, timeout); }
	
	@Override
	public JSONObject getPaths() { return null; }
	
	/**
     * Returns cloned version of the current config.
     */
	public DownloaderConfig cloneConfig() { return new DownloaderConfig(node.cloneFiltered(getPaths())); }
	
	/**
	 * Logs values of the current config to the given logger.
	 * @param log The given logger used for logging
	 */
	public void logDebug(Logger log)
	{
		// Logs the whole node, including keys that have no getter here.
		log.v("config", node);
	}
}
