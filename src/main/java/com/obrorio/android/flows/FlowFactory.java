/*
 * Chooses the Flow subclass from the config's container string. Video flows play the first subflow
 * video the video manager accepts, and AdColony flows fire the ad through the AdColony manager.
 * Both call opened() only once a screen is actually up, which notifies the event listener and
 * fires the impression. The AdColony manager arrives through a setter, so a flow made before it is
 * set holds null and cannot open.
 */
package com.obrorio.android.flows;

import com.obrorio.android.adcolony.AdColonyManager;
import com.obrorio.android.configuration.JsonInterface;
import com.obrorio.android.events.Event;
import com.obrorio.android.video.OfferVideoDataConfig;
import com.obrorio.android.video.VideoManager;

/**
 * Makes the flows whose screens the SDK has: the video container and AdColony.
 */
public class FlowFactory {
    static final String CONTAINER_VIDEO = "video";
    static final String CONTAINER_ADCOLONY = "adcolony";

    private final VideoManager videoManager;
    /**
     * Not final: it is set after construction and handed to each AdColonyFlow as that flow is
     * made.
     */
    private AdColonyManager adColonyManager;

    public FlowFactory(VideoManager videoManager) {
        this.videoManager = videoManager;
    }

    public void setAdColonyManager(AdColonyManager adColonyManager) {
        this.adColonyManager = adColonyManager;
    }

    public FlowConfig createFlowConfig(JsonInterface json) {
        return new FlowConfig(json);
    }

    /**
     * @return null for a container the SDK has no screen for
     */
    public Flow createFlow(FlowConfig config, FlowRunner runner, Event event) {
        // Container names match exactly and case-sensitively.
        if (CONTAINER_VIDEO.equals(config.getContainer())) {
            return new VideoFlow(config, event, videoManager);
        } else if (CONTAINER_ADCOLONY.equals(config.getContainer())) {
            return new AdColonyFlow(config, event, adColonyManager);
        }
        return null;
    }

    static class VideoFlow extends Flow {
        private final VideoManager videoManager;

        VideoFlow(FlowConfig config, Event event, VideoManager videoManager) {
            super(config, event);
            this.videoManager = videoManager;
        }

        @Override
        protected boolean open() {
            // Subflows are tried in order until one has video data and opens; the remaining ones
            // are skipped.
            for (String oid : config.getSubflowOids()) {
                OfferVideoDataConfig video = config.getSubflowOfferVideoDataConfig(oid);
                if (video != null && videoManager.open(video.getVideoUrl(), config.getHash(), true)) {
                    opened();
                    return true;
                }
            }
            return false;
        }
    }

    static class AdColonyFlow extends Flow {
        private final AdColonyManager adColonyManager;

        AdColonyFlow(FlowConfig config, Event event, AdColonyManager adColonyManager) {
            super(config, event);
            this.adColonyManager = adColonyManager;
        }

        // AdColonyManager.fire reports the ad screen closed even when it fails
        @Override
        protected boolean open() {
            if (adColonyManager == null) {
                // A missing manager means no screen, so the runner is told nothing will report
                // closing.
                return false;
            }
            // opened() and the impression follow only a successful fire.
            if (adColonyManager.fire(config.getHash())) {
                opened();
            }
            return true;
        }
    }
}
