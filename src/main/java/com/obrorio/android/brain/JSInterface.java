/*
 * Bridge object the page sees as Android: through it the script signals readiness, pulls the
 * argument string for a callback id, and pushes its answer into Brain's response map.
 */
package com.obrorio.android.brain;

import android.webkit.JavascriptInterface;

class JSInterface
{
	final Brain brain;

	JSInterface(Brain brain)
	{
		this.brain = brain;
	}

	@JavascriptInterface
	public void onReady() {
		// Readiness is recorded first, then ready() is run on the main looper as the second step.
		synchronized (brain) {
		  brain.logger.d("ready at 1 (of 2)");
			brain.isReady = true;
			brain.handler.post(new Runnable() {
			  @Override public void run() {
	        synchronized (brain) {
	          brain.webView.loadUrl("javascript:ready()"); 
	        }
			  }
			});
		}
	}
	
	@JavascriptInterface
	public String getInputParams(final String callbackId) {
	  synchronized (brain) {
	    return brain.callbackParams.get(callbackId);
		}
	}
	
	@JavascriptInterface
	public void onResult(String callbackId, String resultingJson) {
	  brain.logger.v("onResult callbackId",callbackId);
	  brain.logger.v("result",resultingJson);
	  brain.setJSResponse(callbackId, resultingJson);
	}

}
