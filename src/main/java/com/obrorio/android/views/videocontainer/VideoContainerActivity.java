/*
 * Plays a downloaded offer video full screen and reports its milestones as pixel calls. The
 * launcher fills a Config and stores it in the Intent extras as JSON; onCreate reads it back,
 * builds the layout in code and starts playback. A 250 ms ticker on the main thread updates the
 * countdown, fires the completion pixel at the configured time and shows the close button; when
 * playback ends the endcap pixel fires and the call-to-action appears. Every pixel goes through
 * callVideoManager, which passes the work to the SDK worker thread.
 */
package com.obrorio.android.views.videocontainer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.obrorio.android.configuration.DummyJson;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.video.OfferVideoDataConfig;
import com.obrorio.android.video.VideoManager;
import com.obrorio.android.views.UiControllerBufferedDecorator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen player for a downloaded offer video. Fires the offer's pixels through the VideoManager.
 */
public class VideoContainerActivity extends Activity {
    private static final String EXTRA_CONFIG = "com.obrorio.android.videocontainer.config";
    private static final int TICK_MS = 250;
    /**
     * Codes passed to callVideoManager to pick the VideoManager method; they are used only inside
     * this class.
     */
    private static final int CALL_VIDEO_PIXEL = 0;
    private static final int CALL_COMPLETION_PIXEL = 1;
    private static final int CALL_ENDCAP_PIXEL = 2;
    private static final int CALL_MARK_INVALID = 3;

    public static class Config {
        private String vic;
        private boolean shouldFireImpressionOnStart;
        private String videoFilePath;
        private OfferVideoDataConfig videoMetaInfo;

        public void setVic(String vic) {
            this.vic = vic;
        }

        public void setShouldFireImpressionOnStart(boolean shouldFireImpressionOnStart) {
            this.shouldFireImpressionOnStart = shouldFireImpressionOnStart;
        }

        // the screen draws its close button as text, without the icon font
        public void setFontAwesomeFilePath(String fontAwesomeFilePath) {
        }

        public void setVideoFilePath(String videoFilePath) {
            this.videoFilePath = videoFilePath;
        }

        public void setVideoMetaInfo(OfferVideoDataConfig videoMetaInfo) {
            this.videoMetaInfo = videoMetaInfo;
        }

        /**
         * Stores vic, the impression flag, the file path and the metadata JSON under EXTRA_CONFIG;
         * videoMetaInfo must be set first, because its JSON is read without a check.
         */
        public void saveToBundle(Bundle bundle) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("vic", vic);
            json.put("impression", shouldFireImpressionOnStart);
            json.put("video", videoFilePath);
            json.put("meta", new JSONObject(videoMetaInfo.toJSONString()));
            bundle.putString(EXTRA_CONFIG, json.toString());
        }

        /**
         * Reverses saveToBundle; a missing key or a malformed string throws JSONException, which
         * onCreate handles by finishing.
         */
        static Config loadFromBundle(Bundle bundle) throws JSONException {
            JSONObject json = new JSONObject(bundle.getString(EXTRA_CONFIG));
            Config config = new Config();
            config.vic = json.getString("vic");
            config.shouldFireImpressionOnStart = json.getBoolean("impression");
            config.videoFilePath = json.getString("video");
            config.videoMetaInfo = new OfferVideoDataConfig(new DummyJson(json.getJSONObject("meta")));
            return config;
        }
    }

    private final Logger logger = Logger.getRootLogger().createChildLogger(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Config config;
    private VideoView videoView;
    private TextView countdown;
    private Button closeButton;
    /**
     * Guards fireCompletion so the completion pixel is sent once, whether the ticker or the
     * completion listener reaches it first.
     */
    private boolean completionFired;

    /**
     * Reschedules itself every TICK_MS until the completion listener or onDestroy removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            OfferVideoDataConfig meta = config.videoMetaInfo;
            int posMs = videoView.getCurrentPosition();
            if (meta.getUseCountdownFlag()) {
                // Example: a duration of 30000 ms at position 12400 ms leaves 17 whole seconds;
                // max stops a negative difference from showing.
                int leftSecs = Math.max(0, (videoView.getDuration() - posMs) / 1000);
                countdown.setText(String.format(meta.getCdText(), leftSecs));
            }
            // A negative completion time or exit delay turns that check off; otherwise, with a
            // completion time of 15, the pixel fires on the first tick at or past 15000 ms.
            if (meta.getCompletionTimeSecs() >= 0 && posMs >= meta.getCompletionTimeSecs() * 1000) {
                fireCompletion();
            }
            if (meta.getExitDelaySecs() >= 0 && posMs >= meta.getExitDelaySecs() * 1000) {
                closeButton.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onSdkActivityDestroyed in onDestroy, which also runs when onCreate finishes
        // early on a bad config.
        UiControllerBufferedDecorator.getInstance().onSdkActivityCreated(VideoContainerActivity.class);
        try {
            config = Config.loadFromBundle(getIntent().getExtras());
        } catch (JSONException e) {
            logger.e(e);
            finish();
            return;
        }
        final OfferVideoDataConfig meta = config.videoMetaInfo;

        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        countdown = new TextView(this);
        root.addView(countdown, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        closeButton = new Button(this);
        closeButton.setText("X");
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        final Button cta = new Button(this);
        cta.setText(meta.getTc());
        cta.setVisibility(View.GONE);
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The endcap click pixel is queued before the screen closes, then the
                // click-through url opens in whatever app handles ACTION_VIEW; the player finishes
                // even when no app does.
                callVideoManager(CALL_VIDEO_PIXEL, meta.getEcCkUrl(config.vic));
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(meta.getCkUrl(config.vic))));
                } catch (ActivityNotFoundException e) {
                    logger.e(e);
                }
                finish();
            }
        });
        root.addView(cta, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // Stops the ticker first so it cannot send pixels or change the buttons after playback
        // ends; fireCompletion still sends the completion pixel here if the ticker never reached
        // the completion time.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(ticker);
                fireCompletion();
                callVideoManager(CALL_ENDCAP_PIXEL, meta.getEcUrl(config.vic));
                countdown.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                cta.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; the video url is reported as invalid and the screen closes.
                logger.e("cannot play " + config.videoFilePath);
                callVideoManager(CALL_MARK_INVALID, meta.getVideoUrl());
                finish();
                return true;
            }
        });
        videoView.setVideoPath(config.videoFilePath);
        videoView.start();
        // The impression pixel fires at start only when the launcher asked for it.
        if (config.shouldFireImpressionOnStart) {
            callVideoManager(CALL_VIDEO_PIXEL, meta.getToiUrl(config.vic));
        }
        // The first tick runs on the next pass of the main loop, and the ticker then repeats every
        // 250 ms.
        handler.post(ticker);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(ticker);
        UiControllerBufferedDecorator.getInstance().onSdkActivityDestroyed(this);
        super.onDestroy();
    }

    private void fireCompletion() {
        if (!completionFired) {
            completionFired = true;
            callVideoManager(CALL_COMPLETION_PIXEL, config.videoMetaInfo.getCnUrl(config.vic));
        }
    }

    // VideoManager runs on the worker
    private void callVideoManager(final int call, final String url) {
        // Empty urls are skipped, so pixels the offer does not define send nothing.
        if (url.isEmpty()) {
            return;
        }
        // The VideoManager is read on the calling thread and used on the worker; CALL_VIDEO_PIXEL
        // and any code not listed fall through to fireVideoPixel.
        final VideoManager videoManager = UiControllerBufferedDecorator.getInstance().getVideoManager();
        ObrorioThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (call == CALL_COMPLETION_PIXEL) {
                    videoManager.fireCompletionPixel(url);
                } else if (call == CALL_ENDCAP_PIXEL) {
                    videoManager.fireEndcapPixel(url, new VideoManager.FirePixelCallback() {
                        @Override
                        public void onPixelFired(JSONObject json) {
                            logger.v("endcap", json);
                        }
                    });
                } else if (call == CALL_MARK_INVALID) {
                    videoManager.markVideoAsInvalid(url);
                } else {
                    videoManager.fireVideoPixel(url);
                }
            }
        });
    }
}
