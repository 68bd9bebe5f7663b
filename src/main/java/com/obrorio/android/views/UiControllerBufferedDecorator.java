/*
 * A process-wide singleton that bridges SDK screen lifecycle, heard on the main thread, to the SDK
 * worker thread. Its FlowRunner and VideoManager are set and read across threads through volatile
 * fields. When an SDK activity is destroyed, it posts onScreenClosed to the worker, because
 * FlowRunner rejects calls from other threads once the worker is running.
 */
package com.obrorio.android.views;

import android.app.Activity;

import com.obrorio.android.flows.FlowRunner;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.logger.Logger;
import com.obrorio.android.video.VideoManager;

/**
 * Hears SDK screens open and close on the main thread and passes the closing on to the FlowRunner
 * on the worker. SDK screens reach the VideoManager through it.
 */
public class UiControllerBufferedDecorator {
    private static final UiControllerBufferedDecorator instance = new UiControllerBufferedDecorator();

    private final Logger logger = Logger.getRootLogger().createChildLogger(this);
    private volatile FlowRunner flowRunner;
    private volatile VideoManager videoManager;

    public static UiControllerBufferedDecorator getInstance() {
        return instance;
    }

    public void setFlowRunner(FlowRunner flowRunner) {
        this.flowRunner = flowRunner;
    }

    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
    }

    public VideoManager getVideoManager() {
        return videoManager;
    }

    public void onSdkActivityCreated(Class<? extends Activity> activityClass) {
        logger.d("created " + activityClass.getSimpleName());
    }

    public void onSdkActivityDestroyed(Activity activity) {
        logger.d("destroyed " + activity.getClass().getSimpleName());
        // The runner is read once here, so the posted task uses the one set at destroy time even
        // if setFlowRunner is called again before the task runs.
        final FlowRunner runner = flowRunner;
        ObrorioThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                runner.onScreenClosed();
            }
        });
    }
}
