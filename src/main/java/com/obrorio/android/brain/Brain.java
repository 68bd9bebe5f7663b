/*
 * Runs a downloaded JavaScript event handler inside a hidden WebView and calls it synchronously
 * from Java. When the asset arrives, the script is wrapped in an HTML page and loaded, and the
 * page reports readiness through the JSInterface bridge. calculateCurrentFlow and onStateChange
 * store a JSON argument string under a fresh callback id, post a javascript: call carrying that id
 * to the main looper, and block until the script answers through onResult or JS_TIMEOUT_MS passes.
 * processResult parses each answer, forwards any config and dirty events to the
 * BrainUpdatedListener and returns the output object.
 */
package com.obrorio.android.brain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obrorio.android.assets.AssetsManager;
import com.obrorio.android.configuration.IndexedJsonString;
import com.obrorio.android.internal.SystemInfo;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.state.StateExtendedParamsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Brain implements AssetsManager.OnAssetUpdatedListener
{
  
  private final static String ASSET_ID="event_handler_js";
  private final static String FUNC_GET_CURRENT_FLOW = "get_current_flow_android";
  private final static String FUNC_ON_STATE_CHANGE = "on_state_change_android";
  private static final String CALCULATE_CURRENT_FLOW_OUTPUT = "output";
  private static final String ON_STATE_CHANGE_CONFIG = "config";
  private static final String ON_STATE_CHANGE_DIRTY_EVENTS = "dirty_events";
  private static final int JS_TIMEOUT_MS = 2000;
  private static final String FUNC_GET_CURRENT_FLOW_ARGS[]={
    "[{\"config\":  ",",\"event\": {       \"name\" : ",",        \"info\" :{               \"info\":  "
    , "           }       }","}]"};
  /**
   * Fragments producing [{"config": C}] for the state-change call, with system info fields
   * optionally added inside the object.
   */
  private static final String FUNC_GET_ON_STATE_CHANGE_ARGS[]={"[{\"config\":  ","}]",};

  /**
   * Receives the new config object and dirty event names whenever a script answer carries either
   * of them.
   */
  public interface BrainUpdatedListener {
    public void onUpdated(JSONObject config,List<String> dirtyEvents);
  }

	WebView webView;
  
  /**
   * Only the event name is escaped and quoted; jsConfig, eventInfo and the system info string go
   * in verbatim.
   */
  private static String generateCurrentFlowArgs(String jsConfig, String eventName,
      String eventInfo,String jsonStringSystemInfo){
    StringBuilder out=new StringBuilder();
    out.append(FUNC_GET_CURRENT_FLOW_ARGS[0]);
    out.append(jsConfig);
    out.append(FUNC_GET_CURRENT_FLOW_ARGS[1]);
    out.append("\"");
    out.append(IndexedJsonString.escapeString(eventName));
    out.append("\"");
    out.append(FUNC_GET_CURRENT_FLOW_ARGS[2]);
    out.append(eventInfo);
    out.append(FUNC_GET_CURRENT_FLOW_ARGS[3]);
    // merge the system info object's fields (without its braces) into the argument object
    if (jsonStringSystemInfo.length()>5){
      out.append(',');
      out.append(jsonStringSystemInfo.substring(1,jsonStringSystemInfo.length()-1));  
    }
    out.append(FUNC_GET_CURRENT_FLOW_ARGS[4]);
    return out.toString();
  }
  
  private static String generateOnStateChangeParams(String jsConfig,
      String jsonStringSystemInfo){
    StringBuilder out=new StringBuilder();
    out.append(FUNC_GET_ON_STATE_CHANGE_ARGS[0]);
    out.append(jsConfig);
    // Same merge rule as in generateCurrentFlowArgs: the fields end up beside config in the
    // argument object.
    if (jsonStringSystemInfo.length()>5){
      out.append(',');
      out.append(jsonStringSystemInfo.substring(1,jsonStringSystemInfo.length()-1));  
    }
    out.append(FUNC_GET_ON_STATE_CHANGE_ARGS[1]);
    return out.toString();
  }
  
  AssetsManager assetsManager;
  private BrainConfig config;
  private StateExtendedParamsConfig stateExtendedParamsConfig;
  private SystemInfo systemInfo;
  /**
   * Starts with length 0, so arguments carry no system fields until setSystemInfo runs.
   */
  private String jsonStringSystemInfo="";
	/**
	 * Every WebView operation is posted through this handler onto the main looper.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	Logger logger = Logger.getRootLogger().createChildLogger(this);
	/**
	 * Set by JSInterface.onReady once the loaded page has run the script; cleared whenever the
	 * WebView is rebuilt.
	 */
	boolean isReady = false;
	byte[] script;
	/**
	 * Argument strings keyed by callback id, read by the script through
	 * JSInterface.getInputParams.
	 */
	volatile HashMap<String, String> callbackParams = new HashMap<String, String>();
	/**
	 * Script answers keyed by callback id; getJsResponse waits on this object's monitor until its
	 * entry appears.
	 */
	Map<String, String> response = new HashMap<String, String>();
  private Context ctx;
  
  public Brain(Context ctx,AssetsManager assetsManager){
    getObrorioThread().check();
    logger.d("create");
    this.ctx = ctx;
    this.assetsManager=assetsManager;
    if (this.assetsManager==null){
      logger.e("No assetsManager were provided, should have never happen");
    }
    else {
      assetsManager.subscribeOnAssetUpdated(ASSET_ID, this);
      // If the asset is already available, load it now instead of waiting for the next update
      // notification.
      if (assetsManager.hasDownloadedAsset(ASSET_ID)){
        onUpdated(ASSET_ID);
      }
    }
  }
  
  private ObrorioThread getObrorioThread() {
    return ObrorioThread.getInstance();
  }
  
  public void setConfig(BrainConfig config,StateExtendedParamsConfig stateExtendedParamsConfig) {
    getObrorioThread().check();
    // The config is always replaced, but the script is only re-run when the extended params differ
    // from the stored ones or none were stored yet; the new config is stored first so
    // onStateChange sends it.
    this.config=config.cloneConfig();
    if (this.stateExtendedParamsConfig==null || !this.stateExtendedParamsConfig.equals(stateExtendedParamsConfig)){
      this.stateExtendedParamsConfig=stateExtendedParamsConfig.cloneConfig();
      onStateChange();
    }
  }
  
  public void setSystemInfo(SystemInfo systemInfo) {
    getObrorioThread().check();
    this.systemInfo=systemInfo;
    // Only these three fields are serialised, and the resulting string is spliced into every later
    // call's arguments.
    JSONObject jsonSystemInfo = new JSONObject();
    try {
      jsonSystemInfo.put("osName", systemInfo.getOsType());
      jsonSystemInfo.put("sdkVersion", systemInfo.getSdkVersion());
      jsonSystemInfo.put("osVersion", systemInfo.getOsVersion());
    } catch (JSONException e) {
      logger.e(e);
    }
    this.jsonStringSystemInfo = jsonSystemInfo.toString();
  }
  
	final void initWebView() {
	  getObrorioThread().check();
		// WebView must be touched on the main looper, so this runs inline there and is posted
		// otherwise.
		if (Looper.getMainLooper()==Looper.myLooper()) {
			doInitWebView();
		} else {
			handler.post(new Runnable() { @Override public void run() { doInitWebView(); } });
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	final synchronized void doInitWebView() {
		logger.d("init webview");
		// Tears down the previous instance and clears isReady, so calls made before the new page
		// reports ready return null.
		if (webView!=null) {
			webView.removeJavascriptInterface("Android");
			webView.destroy();
			webView = null;
			isReady = false;
		}
		webView = new WebView(ctx);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String sourceId = consoleMessage.sourceId()==null?"null":consoleMessage.sourceId();
				// Messages prefixed "I " are logged at info with the prefix stripped, all others
				// at debug; returning true marks the message as handled.
				if (consoleMessage.message().startsWith("I ")) {
					logger.i("JS: "+consoleMessage.message().substring(2)+" at "+consoleMessage.lineNumber()+", "+sourceId);
				} else {
					logger.d("JS: "+consoleMessage.message()+" at "+consoleMessage.lineNumber()+", "+sourceId);
				}
				return true;
			}
		});
		webView.addJavascriptInterface(new JSInterface(this), "Android");
		
		// The script runs after ready() is defined, then Android.onReady() starts the two-step
		// readiness handshake in JSInterface.
		String html = 
				  "<html><head><script>"
				+ "function ready() {"
				+ "   console.log(\"ready at 2 (of 2)\");"
				+ "};\n"
				+ new String(script) + "; "
				+ "Android.onReady();"
				+ "</script></head></html>";
		webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
	}
	 
	public boolean isReady() {
	  getObrorioThread().check();
		return isReady;
	}
	
	@Override
	public void onUpdated(String assetName) {
	  // A null asset keeps the previous script, and the WebView is rebuilt only once some script
	  // exists.
	  getObrorioThread().post(new Runnable() { @Override public void run() {
      byte[] asset = assetsManager.getDownloadedAsset(ASSET_ID);
      logger.d("on asset updated");
      if (asset!=null){
        script=asset;
      }
		  synchronized(Brain.this) {
	      if (script!=null) { initWebView(); }
		  }
	  } });
	}
	
	/**
	 * Returns null when not ready, when no merged config is set, on timeout, on a script error or
	 * on unparsable output. The script receives only the callback id and must pull its arguments
	 * with getInputParams before answering through onResult.
	 */
	public JSONObject calculateCurrentFlow(String eventName,String eventInfo) {
	  getObrorioThread().check();
	  JSONObject resObj=null;
	  logger.d("calculateCurrentFlow");
	  logger.v("eventName",eventName);
	  logger.v("eventInfo",eventInfo);
	  if (!isReady()){
	    logger.d("not ready");
	  }else if (config==null){
	    logger.d("config not provided");
	  }else if (config.getMergedConfig()==null){
	    logger.d("merged config not provided");
	  }else{
	    final String inputStr=generateCurrentFlowArgs(config.getMergedConfig(),eventName,eventInfo,jsonStringSystemInfo);
	    final String callbackId = UUID.randomUUID().toString();
      logger.v("callbackId", callbackId);
	    logger.v("inputStr", inputStr);
	    try {
	      
        // Stored before the call is posted so the script can find its arguments when it runs.
        callbackParams.put(callbackId, inputStr);
        
        handler.post(new Runnable() {
          @Override
          public void run() {
            synchronized (Brain.this) {
              if (webView!=null) {
                String tocall = String.format("javascript:%s(\"%s\")", FUNC_GET_CURRENT_FLOW,
                    callbackId);
                logger.v("tocall", tocall);
                webView.loadUrl(tocall);
              } else {
                // Without a WebView, answer null at once so the waiting thread wakes without
                // running out the timeout.
                setJSResponse(callbackId, null);
              }
            }
          }
        });
        // Blocks this thread for up to JS_TIMEOUT_MS (2000 ms).
        resObj=processResult(getJsResponse(callbackId, JS_TIMEOUT_MS));
	    }finally{
	      // Clears the arguments and any answer that arrived after the wait ended.
	      synchronized (this){
          callbackParams.remove(callbackId);
          response.remove(callbackId);
	      }
	    }
	  }
	  return resObj;
	}
	
  private synchronized String getJsResponse(final String callbackId,int timeout) {
   long end = System.currentTimeMillis() + timeout;
   // Loops because notifyAll wakes every waiter, including those for other ids. The wait is at
   // least 1 ms because wait(0) would block with no limit, e.g. when 0 ms remain.
   while (!response.containsKey(callbackId) && System.currentTimeMillis() < end) {
     try {
       wait(Math.max(1, end - System.currentTimeMillis()));
     } catch (InterruptedException e) {
       logger.e(e.toString());
     }
   }
   String responseString = response.get(callbackId);
   logger.v("response size", ""+( responseString==null?0:responseString.length() )+" for callback "+callbackId);
  response.remove(callbackId);
  return responseString;
  }

	/**
	 * Called from the bridge or from the main looper; the cleanup fires 4000 ms later, twice the
	 * wait limit, so a waiter still inside its window reads the entry first.
	 */
	final synchronized void setJSResponse(final String callbackId, final String responseString) {
		response.put(callbackId, responseString);
		// drop responses nobody picked up in time
		handler.postDelayed(new Runnable() {
      
      @Override
      public void run() {
        synchronized (Brain.this){
          response.remove(callbackId);
        }
      }
    }, 2*JS_TIMEOUT_MS);
		// Wakes every thread in getJsResponse; each rechecks for its own id.
		notifyAll();
	}
	
  /**
   * Same round trip as calculateCurrentFlow, but the arguments hold only the merged config and
   * system info; returns the answer's output object, if any.
   */
  public JSONObject onStateChange() {
    getObrorioThread().check();
    JSONObject resObj=null;
    logger.d("onStateChange");
    if (!isReady()){
      logger.d("not ready");
    }else if (config==null){
      logger.d("config not provided");
    }else if (config.getMergedConfig()==null){
      logger.d("merged config not provided");
    }else{
      final String inputStr=generateOnStateChangeParams(config.getMergedConfig(),jsonStringSystemInfo);
      final String callbackId = UUID.randomUUID().toString();
      logger.v("callbackId", callbackId);
      logger.v("inputStr", inputStr);
      try {
        callbackParams.put(callbackId, inputStr);
        
        handler.post(new Runnable() {
          @Override
          public void run() {
            synchronized (Brain.this) {
              if (webView!=null) {
                String tocall = String.format("javascript:%s(\"%s\")", FUNC_ON_STATE_CHANGE, callbackId);
                logger.v("tocall", tocall);
                webView.loadUrl(tocall);
              } else {
                setJSResponse(callbackId, null);
              }
            }
          }
        });
        resObj=processResult(getJsResponse(callbackId, JS_TIMEOUT_MS));
      }finally{
        synchronized (this){
          callbackParams.remove(callbackId);
          response.remove(callbackId);
        }
      }
    }
    return resObj;
  }
  
  /**
   * Parses the script's JSON answer; an "error" key discards the whole answer, so the listener is
   * not called and null is returned.
   */
  private JSONObject processResult(String jsonStringInput){
    JSONObject inputJson=null;
    JSONObject resObj=null;
    if (jsonStringInput!=null){
      try {
        inputJson=new JSONObject(jsonStringInput);
        if (inputJson.has("error")){
          logger.e("error: "+inputJson.getString("error"));
          inputJson=null;
        }
        if (inputJson!=null){
          JSONObject newConfig=inputJson.optJSONObject(ON_STATE_CHANGE_CONFIG);
          JSONArray dirtyEvents=inputJson.optJSONArray(ON_STATE_CHANGE_DIRTY_EVENTS);
          List<String> dirtyEventsList=new ArrayList<String>();
          if (dirtyEvents!=null){
            for (int i=0;i<dirtyEvents.length();i++){
              // Each dirty event is kept as its toString form, so non-string entries become their
              // text.
              dirtyEventsList.add(dirtyEvents.get(i).toString());
            }
          }
          // Either key is enough to notify; an absent config arrives as null and absent events as
          // an empty list.
          if (newConfig!=null || dirtyEvents!=null){
            notifyListener(newConfig, dirtyEventsList);
          }
        }
        if (inputJson!=null){
          // Only the output object is returned; a missing or non-object output gives null.
          resObj = inputJson.optJSONObject(CALCULATE_CURRENT_FLOW_OUTPUT);
        }
      } catch (JSONException e) {
        logger.e(e);
        resObj=null;
      }
    }
    return resObj;
  }

  BrainUpdatedListener brainUpdatedListener;

  public synchronized void setBrainUpdatedListener(
      BrainUpdatedListener brainUpdatedListener) {
    this.brainUpdatedListener = brainUpdatedListener;
  }

  /**
   * Runs the listener on the calling thread while holding this object's lock, so bridge callbacks
   * such as setJSResponse wait until it returns.
   */
  protected synchronized void notifyListener(JSONObject config,List<String> dirtyEvents) {
    getObrorioThread().check();
    if (brainUpdatedListener != null) {
      brainUpdatedListener.onUpdated(config, dirtyEvents);
    }
  }
  
}
