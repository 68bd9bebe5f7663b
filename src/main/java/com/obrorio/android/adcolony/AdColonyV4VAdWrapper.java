/*
 * Wraps one V4VC ad instance created by reflection from the classes and methods that
 * AdColonyStaticWrapper resolved. The constructor builds the ad for a zone and can chain the
 * confirmation and results dialog calls, keeping the last returned object in adObj. show and
 * withListener then act on that object, and only log when it is null. withListener bridges the SDK
 * ad listener to an AdColonyAdListenerWrapper through a dynamic proxy and returns this, so calls
 * can be chained before show.
 */
package com.obrorio.android.adcolony;

import com.obrorio.android.logger.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class AdColonyV4VAdWrapper {

	private Logger logger = Logger.getRootLogger().createChildLogger(this);
	
	private volatile Method showMethod;
	
	private volatile Class adColonyAdListenerClass;
	
	private volatile Method adWithListener;
	
	private volatile Object adObj;
	
	
	/**
	 * Reads the package fields of wrapper directly, so it relies on the installed check passing.
	 * With both flags true, the ad is replaced first by the result of withConfirmationDialog and
	 * then by the result of withResultsDialog.
	 */
	public AdColonyV4VAdWrapper(AdColonyStaticWrapper wrapper, String zoneId, boolean dialogBefore, boolean dialogAfter) {
		logger.d("init");
		logger.v("zoneId", zoneId);
		logger.v("dialogBefore", dialogBefore);
		logger.v("dialogAfter", dialogAfter);

		if (wrapper.isAdColonySdkInstalled()) {
			Object ad = null;
			try {
				ad = wrapper.adColonyV4VCAdClass.getConstructor(String.class).newInstance(zoneId);
				showMethod = wrapper.adShowMethod;
				adColonyAdListenerClass = wrapper.adColonyAdListenerClass;
				adWithListener = wrapper.adWithListener;
				if (dialogBefore)
					ad = wrapper.adWithConfirmationDialogMethod.invoke(ad);
				if (dialogAfter)
					ad = wrapper.adWithResultsDialogMethod.invoke(ad);
				
			} catch (InstantiationException e) {
				// Reflection failures are printed to standard error rather than to the logger.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// Stays null only when the ad could not be constructed; show and withListener check
			// for that.
			adObj = ad;
		} else 
			logger.v("not installed");
	}
	
	public void show() {
		logger.d("show");
		if (adObj == null)
			logger.e("not initialized");
		else {
			try {
				showMethod.invoke(adObj);
			} catch (IllegalAccessException e) {
				logger.e(e);
			} catch (InvocationTargetException e) {
				logger.e(e);
			}
		}
	}
	
	public AdColonyV4VAdWrapper withListener(final AdColonyAdListenerWrapper wrapper) {
		logger.d("withListener");
		if (adObj == null)
			logger.e("not initialized");
		else {
			Object listenerProxy = Proxy.newProxyInstance(adColonyAdListenerClass.getClassLoader(), new Class<?>[] {adColonyAdListenerClass} , new InvocationHandler() {
				
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("onAdColonyAdStarted")) {
						// The callbacks pass this wrapper, not the SDK ad object, so listener code
						// never handles the reflective object.
						wrapper.onAdColonyAdStarted(AdColonyV4VAdWrapper.this);
					} else if (method.getName().equals("onAdColonyAdAttemptFinished")) {
						wrapper.onAdColonyAdAttemptFinished(AdColonyV4VAdWrapper.this);
					}
					return null;
				}
			});
			
			try {
				// Unlike the dialog calls in the constructor, the return value is ignored here, so
				// adObj is not replaced.
				adWithListener.invoke(adObj, listenerProxy);
			} catch (IllegalAccessException e) {
				logger.e(e);
			} catch (InvocationTargetException e) {
				logger.e(e);
			}
			
		}
		return this;
	}
}
