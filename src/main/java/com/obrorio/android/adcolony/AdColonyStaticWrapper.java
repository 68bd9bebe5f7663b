/*
 * Looks up the AdColony SDK classes and methods by reflection, so the app can call the SDK when it
 * is bundled and still run when it is not. The constructor resolves every class and Method in a
 * fixed order and stops at the first one it cannot find. adColonyClass is set only after all
 * lookups succeed, so isAdColonySdkInstalled gates each other public method and also tells other
 * classes in this package that the package-visible fields are filled. Each forwarding method logs,
 * checks that gate, and invokes the cached Method with a null target because the SDK calls are
 * static. Reflection failures are logged rather than thrown, and the listener methods bridge SDK
 * callbacks to the app's wrapper types through dynamic proxies.
 */
package com.obrorio.android.adcolony;

import android.app.Activity;

import com.obrorio.android.logger.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

class AdColonyStaticWrapper {
	private Logger logger = Logger.getRootLogger().createChildLogger(this);

	/**
	 * Stays null until the constructor has resolved every lookup. It is volatile, so a thread
	 * other than the constructing one reads the final value.
	 */
	private volatile Class adColonyClass = null;
	private volatile Class adColonyV4VCListenerClass = null;
	private volatile Class adColonyV4VCRewardClass = null;
	/**
	 * Package-visible so AdColonyV4VAdWrapper can build ads with these classes and reuse the
	 * resolved methods without repeating the lookups.
	 */
	volatile Class adColonyV4VCAdClass = null;
	volatile Class adColonyInterstitialAdClass = null;
	volatile Class adColonyAdListenerClass = null;
	volatile Class adColonyAdAvailabilityListenerClass = null;

	private volatile Method configureMethod = null;
	private volatile Method pauseMethod = null;
	private volatile Method resumeMethod = null;
	private volatile Method addV4VCListenerMethod = null;
	private volatile Method addAdAvailabilityListenerMethod = null;
	private volatile Method statusForZoneMethod = null;
	private volatile Method setCustomIDMethod = null;

	/**
	 * These accessors belong to the reward object that the V4VC callback passes in, so they are
	 * invoked on that object rather than statically.
	 */
	volatile Method rewardSuccessMethod = null;
	volatile Method rewardNameMethod = null;
	volatile Method rewardAmountMethod = null;

	/**
	 * AdColonyV4VAdWrapper uses these: the two dialog methods return an ad object that the caller
	 * keeps, show takes no arguments, and withListener takes an instance of
	 * adColonyAdListenerClass.
	 */
	volatile Method adWithConfirmationDialogMethod = null;
	volatile Method adWithResultsDialogMethod = null;
	volatile Method adShowMethod = null;
	volatile Method adWithListener = null;
	

	public AdColonyStaticWrapper() {
		logger.d("init");

		Class adColony;
		try {
			// If the main SDK class is absent, nothing else is looked up and every field stays
			// null.
			adColony = Class.forName("com.jirbo.adcolony.AdColony");
		} catch (ClassNotFoundException e) {
			logger.d("adcolony not found");
			return;
		}

		try {
			adColonyV4VCListenerClass = Class.forName("com.jirbo.adcolony.AdColonyV4VCListener");
			adColonyV4VCRewardClass = Class.forName("com.jirbo.adcolony.AdColonyV4VCReward");
		} catch (ClassNotFoundException e) {
			logger.d("adColonyV4VCListenerClass not found");
			return;
		}
		
		try {
			adColonyV4VCAdClass = Class.forName("com.jirbo.adcolony.AdColonyV4VCAd");
		} catch (ClassNotFoundException e) {
			logger.d("adColonyV4VCAdClass not found");
			return;
		}
				
		try {
			adColonyInterstitialAdClass = Class.forName("com.jirbo.adcolony.AdColonyInterstitialAd");
		} catch (ClassNotFoundException e) {
			logger.d("adColonyVideoAdClass not found");
			return;
		}

		try {
			adColonyAdListenerClass = Class.forName("com.jirbo.adcolony.AdColonyAdListener");
		} catch (ClassNotFoundException e) {
			logger.d("adColonyAdListenerClass not found");
			return;
		}
		
		try {
			adColonyAdAvailabilityListenerClass = Class.forName("com.jirbo.adcolony.AdColonyAdAvailabilityListener");
		} catch (ClassNotFoundException e) {
			logger.d("adColonyAdAvailabilityListenerClass not found");
			return;
		}

		try {
			// The parameter types must match the SDK signature exactly; the zone ids travel as a
			// single String array.
			configureMethod = adColony.getMethod("configure", Activity.class, String.class, String.class, String[].class);
		} catch (NoSuchMethodException e) {
			logger.d("configure method not found");
			return;
		}

		try {
			pauseMethod = adColony.getMethod("pause");
		} catch (NoSuchMethodException e) {
			logger.d("pause method not found");
			return;
		}

		try {
			resumeMethod = adColony.getMethod("resume", Activity.class);
		} catch (NoSuchMethodException e) {
			logger.d("resume method not found");
			return;
		}

		try {
			// This lookup needs the listener interface resolved above, so all class lookups must
			// come before the method lookups.
			addV4VCListenerMethod = adColony.getMethod("addV4VCListener", adColonyV4VCListenerClass);
		} catch (NoSuchMethodException e) {
			logger.d("addV4VCListenerMethod method not found");
			return;
		}
		
		try {
			addAdAvailabilityListenerMethod = adColony.getMethod("addAdAvailabilityListener", adColonyAdAvailabilityListenerClass);
		} catch (NoSuchMethodException e) {
			logger.d("addAdAvailabilityListener method not found");
			return;
		}
		
		try {
			statusForZoneMethod = adColony.getMethod("statusForZone", String.class);
		} catch (NoSuchMethodException e) {
			logger.d("statusForZoneMethod method not found");
			return;
		}
		
		try {
			setCustomIDMethod = adColony.getMethod("setCustomID", String.class);
		} catch (NoSuchMethodException e) {
			logger.d("setCustomIDMethod method not found");
			return;
		}

		try {
			rewardSuccessMethod = adColonyV4VCRewardClass.getMethod("success");
		} catch (NoSuchMethodException e) {
			logger.d("success (rewards) method not found");
			return;
		}

		try {
			rewardNameMethod = adColonyV4VCRewardClass.getMethod("name");
		} catch (NoSuchMethodException e) {
			logger.d("name (rewards) method not found");
			return;
		}

		try {
			rewardAmountMethod = adColonyV4VCRewardClass.getMethod("amount");
		} catch (NoSuchMethodException e) {
			logger.d("amount (rewards) method not found");
			return;
		}
		
		try {
			adWithConfirmationDialogMethod = adColonyV4VCAdClass.getMethod("withConfirmationDialog");
		} catch (NoSuchMethodException e) {
			logger.d("withConfirmationDialog (ad) method not found");
			return;
		}
		
		try {
			adWithResultsDialogMethod = adColonyV4VCAdClass.getMethod("withResultsDialog");
		} catch (NoSuchMethodException e) {
			logger.d("withResultsDialog (ad) method not found");
			return;
		}

		try {
			adShowMethod = adColonyV4VCAdClass.getMethod("show");
		} catch (NoSuchMethodException e) {
			logger.d("show (ad) method not found");
			return;
		}
		
		try {
			adWithListener = adColonyV4VCAdClass.getMethod("withListener", adColonyAdListenerClass);
		} catch (NoSuchMethodException e) {
			logger.d("withListener (ad, base) method not found");
			return;
		}
		// Set last, so a failure at any earlier step returns with this field still null, and a
		// partly resolved SDK reports as not installed.
		this.adColonyClass = adColony;
	}


	/**
	 * activity must be non-null, because its class name is logged before the installed check.
	 */
	public void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		logger.d("configure");
		logger.v("context", activity.getLocalClassName());
		logger.v("clientOptions", clientOptions);
		logger.v("appId", appId);
		logger.v("zoneIds", Arrays.toString(zoneIds));
		if (isAdColonySdkInstalled()) {
			try {
				// zoneIds is passed as one element of invoke's varargs, so it reaches the SDK's
				// String[] parameter as an array and is not spread into separate arguments.
				configureMethod.invoke(null, activity, clientOptions, appId, zoneIds);
			} catch (IllegalAccessException e) {
				logger.e(e);
			} catch (InvocationTargetException e) {
				// InvocationTargetException wraps an exception thrown inside the SDK. Both kinds
				// are only logged, so the caller carries on as if the call had succeeded.
				logger.e(e);
			}
		} else {
			logger.e("not installed");
		}

	}

	public void pause() {
		logger.d("pause");

		if (isAdColonySdkInstalled()) {
			try {
				pauseMethod.invoke(null);
			} catch (IllegalAccessException e) {
				logger.e(e);
			} catch (InvocationTargetException e) {
				logger.e(e);
			}
		} else {
			logger.e("not installed");
		}

	}

	public void resume(Activity activity) {
		logger.d("resume");
		logger.v("context", activity.getLocalClassName());
		if (isAdColonySdkInstalled()) {
			try {
				resumeMethod.invoke(null, activity);
			} catch (IllegalAccessException e) {
				logger.e(e);
			} catch (InvocationTargetException e) {
				logger.e(e);
			}
		} else {
			logger.e("not installed");
		}

	}
	
	/**
	 * Creates a proxy that implements the SDK's V4VC listener interface and registers it, so the
	 * app-side wrapper receives reward callbacks without compiling against the SDK.
	 */
	public void addV4VCListener(final AdColonyRewardsListenerWrapper wrapper) {
		logger.d("addV4VCListener");
		if (isAdColonySdkInstalled()) {
			try {
				Object proxy = Proxy.newProxyInstance(adColonyV4VCListenerClass.getClassLoader(), new Class<?>[] {adColonyV4VCListenerClass}, new InvocationHandler() {
					
					@Override
					public Object invoke(Object proxy, Method method, Object[] args)
							throws IllegalAccessException,
							InvocationTargetException {
						// Only the reward callback is acted on; any other method called on the
						// proxy returns null.
						if (method.getName().equals("onAdColonyV4VCReward")) {
							// Unsuccessful rewards are dropped. For a successful one, the name and
							// amount are read from the same reward object, e.g. a reward named
							// coins with amount 10 reaches wrapper.onReward("coins", 10).
							if ((Boolean) rewardSuccessMethod.invoke(args[0])) {
								String name = (String) rewardNameMethod.invoke(args[0]);
								Integer amount = (Integer) rewardAmountMethod.invoke(args[0]);
								wrapper.onReward(name, amount);
							}
						}
						return null;
					}
				});
				addV4VCListenerMethod.invoke(null, proxy);
			} catch (IllegalAccessException e) {
				logger.e(e);
			} catch (InvocationTargetException e) {
				logger.e(e);
			}
			
		} else {
			logger.e("not installed");
		}
	}
	
	public void addAdAvailabilityListener(final AdColonyAdAvailabilityListenerWrapper wrapper) {
		logger.d("addAdAvailabilityListener");
		if (isAdColonySdkInstalled()) {
			try {
				// Follows the same proxy pattern as the reward listener. In the callback the first
				// argument is the availability flag and the second is the zone id.
				Object proxy = Proxy.newProxyInstance(adColonyAdAvailabilityListenerClass.getClassLoader(), new Class<?>[] {adColonyAdAvailabilityListenerClass}, new InvocationHandler() {
					
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("onAdColonyAdAvailabilityChange")) {
							Boolean state = (Boolean) args[0];
							String zoneId = (String) args[1];
							wrapper.onAdColonyAdAvailabilityChange(state, zoneId);
						}
						return null;
					}
				});
				addAdAvailabilityListenerMethod.invoke(null, proxy);
			} catch (IllegalAccessException e) {
				logger.e(e);
			} catch (InvocationTargetException e) {
				logger.e(e);
			}
			
		} else {
			logger.e("not installed");
		}
	}
	
	/**
	 * Returns the SDK's status string for the zone. When the SDK is not installed or the
	 * reflective call fails, it returns the fixed string proxy_err instead, so callers must
	 * compare against that value rather than expect null.
	 */
	public String statusForZone(String zoneId) {
		logger.d("statusForZone");
		logger.v("zoneId", zoneId);
		if (isAdColonySdkInstalled()) {
			try {
				return (String) statusForZoneMethod.invoke(null, zoneId);
			} catch (IllegalAccessException e) {
				logger.e(e);
			} catch (InvocationTargetException e) {
				logger.e(e);
			}
		} else 
			logger.e("not installed");
		return "proxy_err";
	}
	
	public boolean isAdColonySdkInstalled() {
		// True only when the constructor finished every lookup.
		return (adColonyClass != null);
	}

	public void setCustomId(String customId) {
		logger.d("setCustomId");
		logger.v("customId", customId);
		if (isAdColonySdkInstalled()) {
			try {
				setCustomIDMethod.invoke(null, customId);
			} catch (IllegalAccessException e) {
				logger.e(e);
			} catch (InvocationTargetException e) {
				logger.e(e);
			}
		} else {
			logger.e("not installed");
		}
	}
}
