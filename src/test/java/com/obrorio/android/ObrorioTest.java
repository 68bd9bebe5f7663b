package com.obrorio.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obrorio.android.services.ExternalFileStorage;
import com.obrorio.server.ObrorioServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObrorioTest {

    @Test
    public void initDownloadsConfigAndAssetsBusReachesDelegatesFireIsUnavailable() throws Exception {
        fireEndsUnavailable();

        ObrorioServer server = new ObrorioServer();
        server.start(0);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            Obrorio.init(activity, "zenvovik", "zenvovik_42", server.getUrl());
            final ExternalFileStorage storage = new ExternalFileStorage(activity);
            final File sdkConfig = new File(activity.getExternalFilesDir(null), "config/sdk_config.json");
            final String video = server.getUrl() + "/video.mp4";
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return new File(sdkConfig.getParentFile(), "default_config.json").exists() && storage.hasAsset("event_handler_js")
                            && storage.hasAsset("offers_api") && storage.getAssetFile(video).length() == 1056;
                }
            });
            assertTrue(new String(storage.getAsset("event_handler_js")).contains("get_current_flow_android"));

            fireEndsUnavailable();

            server.addMessage("rewards_available", "{\"completion_ids\":{\"7\":\"e\"}}");
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return new String(Files.readAllBytes(sdkConfig.toPath())).contains("\"completion_ids_announced\":[7]");
                }
            });
        } finally {
            server.stop();
        }
    }

    private static void fireEndsUnavailable() throws Exception {
        ShadowLog.clear();
        Obrorio.event.buttonClicked("offerwall").fire();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg.startsWith("unavailable button_clicked")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(100);
        }
    }
}
