/*
 * Loads the "offers_api" asset and keeps its "offers" object. It pushes the per-flow subflow data
 * into private copies of event configs. Asset updates arrive through onUpdated, and configs arrive
 * through setConfig. Both end in syncWithConfig, which only acts once both are present. So the two
 * calls may come in either order. Both the constructor and onUpdated check that they run on the
 * Obrorio thread.
 */
package com.obrorio.android.offersapi;

import com.obrorio.android.assets.AssetsManager;
import com.obrorio.android.events.EventConfig;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OffersApi holds information about flows offers.
 * This component injects subflow data into event configs when it was received
 */
public class OffersApi implements AssetsManager.OnAssetUpdatedListener {
  private static final String ASSET_ID = "offers_api";

  private Logger logger = Logger.getRootLogger().createChildLogger(this);
  private AssetsManager assetsManager;
  /**
   * Holds clones made in setConfig, so subflow updates never touch the caller's EventConfig
   * objects.
   */
  private HashMap<String, EventConfig> config;
  /**
   * The last successfully parsed "offers" object; it stays null until one asset parses.
   */
  private JSONObject lastResponse;
  private long lastUpdatedOn = -1;

  public OffersApi(AssetsManager assetsManager) {
    getObrorioThread().check();
    this.assetsManager = assetsManager;
    logger.d("created");
    assetsManager.subscribeOnAssetUpdated(ASSET_ID, this);
    // Processes any asset already downloaded before the subscription, instead of waiting for the
    // next update.
    onUpdated(ASSET_ID);
  }

  public void setConfig(HashMap<String, EventConfig> eventConfigs) {
    config = new HashMap<String, EventConfig>();
    for (Map.Entry<String, EventConfig> e : eventConfigs.entrySet()) {
      config.put(e.getKey(), e.getValue().cloneConfig());
    }
    syncWithConfig();
  }

  protected ObrorioThread getObrorioThread() {
    return ObrorioThread.getInstance();
  }

  @Override
  public void onUpdated(String assetName) {
    getObrorioThread().check();
    logger.d("on updated " + this);
    if (assetsManager.getDownloadedAsset(assetName) != null) {
      String response = new String(assetsManager.getDownloadedAsset(assetName));
      try {
        JSONObject offersApiResult = new JSONObject(response);
        logger.v("offersApiResult(parsed)", offersApiResult);

        JSONObject offers = offersApiResult.optJSONObject("offers");
        Long assetUpdatedOnTimestampSecs = assetsManager.getAssetUpdatedOnTimestampSecs(ASSET_ID);
        // A missing timestamp is stored as -1 and is passed as is to updateSubflows.
        lastUpdatedOn = assetUpdatedOnTimestampSecs == null ? -1 : assetUpdatedOnTimestampSecs.longValue();

        if (offers == null) {
          logger.v("no subflows");
          // An asset without "offers" still counts as a response, so syncWithConfig erases the
          // subflows of every flow.
          offers = new JSONObject();
        }

        lastResponse = offers;
      } catch (JSONException e) {
        logger.e("parsing failed");
        logger.e(e);
      }
    } else {
      logger.v("empty");
    }
    syncWithConfig();
  }

  private void syncWithConfig() {
    if (config == null || lastResponse == null) {
      return;
    }

    for (Map.Entry<String, EventConfig> entry : config.entrySet()) {
      EventConfig eventConfig = entry.getValue();
      for (String flowName : eventConfig.getFlowNames()) {
        // Flows with no entry in the response have their subflows erased rather than left stale.
        JSONObject subflowData = lastResponse.optJSONObject(flowName);
        if (subflowData != null) {
          eventConfig.getFlowConfig(flowName).updateSubflows(subflowData, lastUpdatedOn);
        } else {
          eventConfig.getFlowConfig(flowName).eraseSubflows();
        }
      }
    }
  }
}
