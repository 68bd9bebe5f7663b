/*
 * Wraps a "rewards_available" router message and parses its "completion_ids" object into a map
 * from numeric completion id to completion type. Parsing keeps going past bad entries where it
 * can. A non-numeric key is skipped, and an unknown type code is treated as Enqueued. subscribe
 * adapts the router's raw JSON callback into this typed message for a Delegate.
 */
package com.obrorio.android.rewards;

import com.obrorio.android.combus.ComBusMsg;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.services.Router;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents message sent from dashboard which indicates that rewards are available for this user.
 */
public class ComBusRewardAnnouncementMsg extends ComBusMsg {
	private static final String KEY_ANNOUNCE = "announce";
	// completion ids
	private static final String KEY_COMPLETION_IDS = "completion_ids";

	private static final String TYPE_REWARD_AVAILABLE = "rewards_available";
	
	
	private Logger logger = Logger.getRootLogger().createChildLogger(this);
	private HashMap<Long, CompletionType> completionIds = new HashMap<Long, ComBusRewardAnnouncementMsg.CompletionType>();
	
	/**
	 * Completion Type is type of completion that defines how it should be handled.
	 */
	public static enum CompletionType {
		/**
		 * Each constant carries the short code used as a value in the completion_ids object.
		 */
		Enqueued("e"), ForceEnqueued("f");
		
		String value = null;
	
		private CompletionType(String value) {
			this.value = value;
		}
		
		/**
		 * Returns null for an unknown or null code; the constructor turns that null into Enqueued.
		 */
		static CompletionType resolve(String value) {
			for (CompletionType t: CompletionType.values()) {
				if (t.value.equals(value)) {
					return t;
				}
			}
			return null;
		}
	};

	public ComBusRewardAnnouncementMsg(String type, JSONObject data) {
		super(type, data);
		try {
			// A missing or non-object completion_ids throws JSONException, leaving the map empty.
			JSONObject completionIdsObj = data.getJSONObject(KEY_COMPLETION_IDS);
			Iterator<String> keys = completionIdsObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				long completionId;
				try {
					// Keys are decimal ids. For example {"12":"f","x":"e","7":"q"} yields 12 to
					// ForceEnqueued and 7 to Enqueued, and "x" is skipped.
					completionId = Long.parseLong(key);
				} catch (NumberFormatException e) {
					logger.e(e);
					continue;
				}
				
				// A JSONException here ends the loop, and entries already added stay in the map.
				String completionTypeValue = completionIdsObj.getString(key);
				CompletionType completionType = CompletionType.resolve(completionTypeValue);
				if (completionType==null) {
					logger.e("unable to resolve "+completionTypeValue+" to CompletionType, use enqueue");
					completionType = CompletionType.Enqueued;
				}
				
				// Ids are map keys, so a repeated id keeps only the last type seen.
				completionIds.put(completionId, completionType);

			}
		} catch (JSONException e) {
			logger.e(e);
		}
		catch (NumberFormatException e) {
			logger.e(e);
		}

	}
	
	/**
	 * Return a copy of completion ids with completion type. Unresolved types are stored as Enqueued
	 */
	public HashMap<Long, CompletionType> getCompletionIds() {
		// Returns a copy, so callers can modify the result without changing this message.
		return new HashMap<Long, CompletionType>(completionIds);
	}
	
	public static void subscribe(Router messageRouter, final Delegate delegate) {
		messageRouter.registerForMessage(TYPE_REWARD_AVAILABLE, new Router.Delegate() {
			@Override
			public void gotMessage(String type, JSONObject json) {
				// Each matching router message is parsed into a new instance before the delegate
				// sees it.
				delegate.gotMessage(new ComBusRewardAnnouncementMsg(type, json));
			}
		});
	}
	
	public static interface Delegate {
		void gotMessage(ComBusRewardAnnouncementMsg rewardMessage);
	}
}
