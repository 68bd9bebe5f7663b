package com.obrorio.android.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.views.UiControllerBufferedDecorator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Main entry point to interact with the AdColony SDK. It provides necessary API to fire an AdColony advertisement. 
 */
public class AdColonyManager {

	/**
	 * Listener interface to provide interaction with the AdColony SDK. Notifies about reward action.
	 */
	public interface AdColonyListener {
		
		/**
		 * Called when the viewer gets a reward.
		 * @param name reward name
		 * @param amount reward amount
		 */
		void onReward(String name, int amount);
		
	}
	
	/**
	 * {@link Map} of configurations for AdColony SDK. 
	 * It contains offer ids as keys and config object instance as values. 
	 */
	private Map<String, FlowThirdPartyAdColonyConfig> config = new HashMap<String, FlowThirdPartyAdColonyConfig>();
	
	/**
	 * Global custom id of the user.
	 */
	String customId;
	
	/**
	 * Global offer configuration object. 
	 */
	FlowThirdPartyAdColonyConfig globalConfigNode;
	
	/**
	 * Current state logger
	 */
	Logger logger = Logger.getRootLogger().createChildLogger(this);
	
	/**
	 * Context activity.
	 */
	final Activity activity;
	
	/**
	 * Is SDK already initialized or not.
	 */
	private boolean isInitialized;
	
	/**
	 * Last offer to be fired. Used to decide whether rewards are passed on to the listener.
	 */
	FlowThirdPartyAdColonyConfig lastFireConfigNode;
	
	/**
	 * {@link AdColonyListener} instance
	 */
	AdColonyListener listener;
	
	/**
	 * Reference to the underlying native AdColony SDK.
	 */
	volatile AdColonyStaticWrapper wrapper = null;
	
	/**
	 * Handler for the main thread. To run some stuff on the ui thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Set of available zones. Most recent data on it.
	 */
	Set<String> availableZoneIds = new HashSet<String>();
	
	/**
	 * {@link Map}, which stores a mapping between VIC and an AdColony zone id.
	 */
	private Map<String, String> vicToZoneId = new HashMap<String, String>();
	
	/**
	 * {@link Map}, which stores a mapping between zone id and {@link FlowThirdPartyAdColonyConfig} config instance.
	 */
	Map<String, Set<FlowThirdPartyAdColonyConfig>> zoneIdToFlowConfigs = new HashMap<String, Set<FlowThirdPartyAdColonyConfig>>();
	
	/**
	 * Builds instance of {@link AdColonyManager}.
	 * @param activity context activity
	 */
	public AdColonyManager(Activity activity) {
		this.activity = activity;
		wrapper = new AdColonyStaticWrapper();
	}
	
	/**
	 * Checks that provided SDK references to an AdColony sdk library instance.
	 * @return is SDK installed
	 */
	public boolean isSdkInstalled() {
		return wrapper.isAdColonySdkInstalled();
	}
	
	/**
	 * Sets a new configuration for this manager all the offers included. Should be called before {@link AdColonyManager#fire(String)} or {@link AdColonyManager#onResume(Activity)} and 
	 * {@link AdColonyManager#onPause()}.
	 * 
	 * @param config configuration using a map that stores mapping of VICs to their configurations
	 */
	public void setConfig(Map<String, FlowThirdPartyAdColonyConfig> config) {
		getObrorioThread().check();
		logger.d("setConfig");

		if (!isSdkInstalled()) {
			logger.d("sdk is not found");
			return;
		}
		
		// An unchanged configuration returns here, so the lookup maps are not rebuilt and the
		// availability flags already set on the stored entries are kept.
		if (areConfigsEqual(this.config, config)) {
			logger.d("nothing to do");
			return;
		}
		
		this.config = cloneConfig(config);
		
		vicToZoneId.clear();
		zoneIdToFlowConfigs.clear();
		
		for (Map.Entry<String, FlowThirdPartyAdColonyConfig> entry : this.config.entrySet()) {
			String vic = entry.getKey();
			FlowThirdPartyAdColonyConfig value = entry.getValue();
			String zoneId = value.getZoneId();
			
			// The entries are freshly cloned, so availability is restored from zone events
			// received earlier, including those for zones that were not configured at the time.
			value.setIsAvailable(availableZoneIds.contains(zoneId));
			
			vicToZoneId.put(vic, zoneId);
			Set<FlowThirdPartyAdColonyConfig> configNodes = zoneIdToFlowConfigs.get(zoneId);
			if (configNodes == null) {
				configNodes = new HashSet<FlowThirdPartyAdColonyConfig>();
				zoneIdToFlowConfigs.put(zoneId, configNodes);
			}
			configNodes.add(value);
		}
		
		// init runs only once, on the first non-empty configuration. Later configurations rebuild
		// the maps, but zone ids added then are never passed to configure.
		if (!isInitialized && this.config.size() > 0) {
			init();
		}
	}
	
	/**
	 * Initiates AdColony SDK instance and all the listeners.
	 */
	private void init() {
		getObrorioThread().check();
		logger.d("init");

		if (!isSdkInstalled()) {
			logger.d("sdk is not found");
			return;
		}
		
		isInitialized = true;
		
		// the first configuration entry serves as the global one
		for (FlowThirdPartyAdColonyConfig node : config.values()) {
			globalConfigNode = node;
			break;
		}
		
		// The zone ids are copied here on the plugin thread, so the main-thread runnable never
		// reads the map that setConfig mutates.
		final String[] zoneIds = new String[zoneIdToFlowConfigs.size()];
		zoneIdToFlowConfigs.keySet().toArray(zoneIds);
		
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// The custom id is read when this runnable runs. Setting it after init never
				// reaches the SDK.
				if (customId != null) {
					wrapper.setCustomId(customId);
				}

				wrapper.configure(activity, globalConfigNode.getClientOptions(), 
						globalConfigNode.getAppId(), zoneIds);
				
				wrapper.addAdAvailabilityListener(new AdColonyAdAvailabilityListenerWrapper() {
					
					@Override
					public void onAdColonyAdAvailabilityChange(final boolean available, final String zoneId) {
						// This hops to the plugin thread, where setConfig also works on these
						// collections, so all access to them stays on one thread.
						getObrorioThread().post(new Runnable() {
							
							@Override
							public void run() {
								logger.d("onAdColonyAdAvailabilityChange");
								logger.v("available", available);
								logger.v("zoneId", zoneId);
								if (available) {
									availableZoneIds.add(zoneId);
								} else {
									availableZoneIds.remove(zoneId);
								}
								Set<FlowThirdPartyAdColonyConfig> configNodes = zoneIdToFlowConfigs.get(zoneId);
								// A zone outside the current configuration is only recorded in
								// availableZoneIds, which a later setConfig reads.
								if (configNodes == null) {
									return;
								}
								for (FlowThirdPartyAdColonyConfig configNode : configNodes) {
									configNode.setIsAvailable(available);
								}
							}
						});
					}
				});
				
				wrapper.addV4VCListener(new AdColonyRewardsListenerWrapper() {
					
					@Override
					public void onReward(final String name, final int amount) {
						getObrorioThread().post(new Runnable() {

							@Override
							public void run() {
								logger.d("onReward");
								logger.v("name", name);
								logger.v("amount", amount);
								// Rewards are attributed to the most recently fired offer,
								// whichever zone they come from.
								if (lastFireConfigNode.isNotifyRewards()) {
									listener.onReward(name, amount);	
								}
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Fires an AdColony's advertisement.
	 * 
	 * @param vic vic of the offer
	 * @return is everything fine to fire
	 */
	public boolean fire(String vic) {
		// Placeholder activity reported to the UI controller while an ad is shown
		class AdColonyFakeActivity extends Activity {
		}
		
		getObrorioThread().check();
		logger.d("fire");
		
		// The placeholder activity is reported before any check. Every early return below calls
		// reportAdClosed, so each created event gets a matching destroyed event.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				UiControllerBufferedDecorator.getInstance().onSdkActivityCreated(AdColonyFakeActivity.class);
			}
		});
		
		// This posts to the main thread, so it can be called both from the plugin thread and from
		// the ad listener.
		final Runnable reportAdClosed = new Runnable() {
			
			@Override
			public void run() {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						UiControllerBufferedDecorator.getInstance().onSdkActivityDestroyed(new AdColonyFakeActivity());
					}
				});
			}
		};
		
		if (!isInitialized) {
			logger.e("AdColony hasn't been initialized");
			reportAdClosed.run();
			return false;
		}
		
		if (!isSdkInstalled()) {
			logger.e("no AdColony SDK was provided, skip");
			reportAdClosed.run();
			return false;
		}
		
		final FlowThirdPartyAdColonyConfig config = this.config.get(vic);
		if (config == null) {
			logger.e("no AdColony configuration for the vic " + vic);
			reportAdClosed.run();
			return false;
		}
		
		if (!config.isAvailable()) {
			logger.e("not available, something went wrong");
			reportAdClosed.run();
			return false;
		}
		
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				AdColonyV4VAdWrapper ad = new AdColonyV4VAdWrapper(wrapper, config.getZoneId(), config.isShowPrePopup(), config.isShowPostPopup());
				ad.withListener(new AdColonyAdListenerWrapper() {
					
					@Override
					public void onAdColonyAdStarted(AdColonyV4VAdWrapper ad) {
						logger.d("onAdColonyAdStarted");
					}
					
					@Override
					public void onAdColonyAdAttemptFinished(AdColonyV4VAdWrapper ad) {
						reportAdClosed.run();
					}
				});
				// This is set right before show, so reward callbacks from this ad see its notify
				// flag.
				lastFireConfigNode = config;
				ad.show();
			}
		});
		
		// True only means the ad was posted for display. The end of the attempt is reported
		// through onAdColonyAdAttemptFinished.
		return true;
	}
	
	/**
	 * Sets the listener.
	 * @param listener listener instance
	 */
	public void setListener(AdColonyListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Needed to notify AdColony SDK about activity resume event.
	 * @param activity which has been resumed
	 */
	public void onResume(Activity activity) {
		// Before init these calls are ignored, so the lifecycle events are only forwarded once a
		// non-empty configuration has been set.
		if (isInitialized) {
			wrapper.resume(activity);
		}
	}
	
	/**
	 * Needed to notify AdColony SDK about activity pause event.
	 */
	public void onPause() {
		if (isInitialized) {
			wrapper.pause();
		}
	}
	
	/**
	 * Sets user id, which will be used inside AdColony SDK to identify viewer.
	 * @param customId to set
	 */
	public void setAdColonyUserCustomId(String customId) {
		logger.d("setAdColonyUserCustomId");
		logger.v("customId", customId);
		this.customId = customId;
	}
	
	private static Map<String, FlowThirdPartyAdColonyConfig> cloneConfig(Map<String, FlowThirdPartyAdColonyConfig> oldMap) {
		Map<String, FlowThirdPartyAdColonyConfig> newMap = new HashMap<String, FlowThirdPartyAdColonyConfig>();
		
		for (Map.Entry<String, FlowThirdPartyAdColonyConfig> nodeEntry : oldMap.entrySet()) {
			newMap.put(nodeEntry.getKey(), nodeEntry.getValue().cloneConfig());
		}
		
		return newMap;
	}
	
	/**
	 * Entries are matched by vic and compared with the config's equals. Maps of different size
	 * never match.
	 */
	private static boolean areConfigsEqual(Map<String, FlowThirdPartyAdColonyConfig> config1,
			Map<String, FlowThirdPartyAdColonyConfig> config2) {
		if (config1.size() != config2.size()) {
			return false;
		}
		
		for (Map.Entry<String, FlowThirdPartyAdColonyConfig> nodeEntry : config1.entrySet()) {
			String vic = nodeEntry.getKey();
			FlowThirdPartyAdColonyConfig node1 = nodeEntry.getValue();
			FlowThirdPartyAdColonyConfig node2 = config2.get(vic);
			if (node2 == null || !node1.equals(node2)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns an instance to check and post {@link Runnable}s to plugin queue.
	 * @return instance to check and post {@link Runnable}s to plugin queue.
	 */
	protected static ObrorioThread getObrorioThread() {
		return ObrorioThread.getInstance();
	}
}
