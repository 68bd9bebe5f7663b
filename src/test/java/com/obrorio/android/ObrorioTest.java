/*
 * Runs the SDK end to end under Robolectric against a local ObrorioServer. Init downloads the
 * config and assets, then repeated offerwall taps open video containers, and their completions
 * drive the reward bookkeeping saved in sdk_config.json. The WebView runs no JavaScript here, so
 * the ScriptWebView shadow answers the Brain's calls itself: it reflects on the page's "Android"
 * interface, reads the event config passed in and returns that event's first flow. The helpers
 * share the sdkConfig field and the application's queue of started activities. Every wait polls
 * the main looper until its condition holds or 20 seconds pass.
 */
package com.obrorio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obrorio.android.services.ExternalFileStorage;
import com.obrorio.android.views.videocontainer.VideoContainerActivity;
import com.obrorio.server.ObrorioServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ObrorioTest.ScriptWebView.class)
public class ObrorioTest {
    /**
     * Path of the saved SDK config, set right after init. waitForConfig reads it, so it must be
     * set before that helper is first used.
     */
    private File sdkConfig;

    /** Plays the stand-in server's event_handler_js for the Brain, whose WebView runs no JS under Robolectric. */
    @Implements(WebView.class)
    public static class ScriptWebView extends ShadowWebView {
        /**
         * Matches a whole URL of the form javascript:name("arg"), with the function name in group
         * 1 and the quoted argument, used as a call id, in group 2. The greedy .+ runs to the last
         * quote before the closing parenthesis.
         */
        private static final Pattern CALL = Pattern.compile("javascript:(\\w+)\\(\"(.+)\"\\)");
        /**
         * Static and volatile so the test thread can see that some WebView has loaded its page and
         * delivered onReady. Nothing in this class resets it.
         */
        static volatile boolean loaded;

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // onReady runs before loaded is set, so a wait on loaded only passes once the
            // interface has already received its ready call.
            call("onReady");
            loaded = true;
        }

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Every matching javascript: URL is answered at once through onResult with the same
            // id. get_current_flow_android gets a flow computed from the params fetched back
            // through getInputParams; any other function gets an empty object.
            Matcher m = CALL.matcher(url);
            if (m.matches()) {
                String id = m.group(2);
                call("onResult", id, m.group(1).equals("get_current_flow_android") ? currentFlow((String) call("getInputParams", id)) : "{}");
            }
        }

        // the first flow of the event's config; a reward flow only while an announced completion is not issued
        private static String currentFlow(String params) {
            try {
                // params is a JSON array whose first element holds the event and the whole config.
                // Any exception in this method fails the test as an AssertionError.
                JSONObject a = new JSONArray(params).getJSONObject(0), e = a.getJSONObject("event");
                // For button_clicked, show_ui and hide_ui, the config key joins the event name
                // with the nested info.info.name. A click named offerwall therefore looks up
                // button_clicked_offerwall. Other events use their name alone.
                String key = e.getString("name").matches("button_clicked|show_ui|hide_ui")
                        ? e.getString("name") + "_" + e.getJSONObject("info").getJSONObject("info").getString("name") : e.getString("name");
                JSONObject ev = a.getJSONObject("config").getJSONObject("events").optJSONObject(key);
                JSONArray announced = ev == null ? null : ev.optJSONArray("completion_ids_announced");
                // The issued ids are placed between commas so that each announced id is matched as
                // a whole token. With issued [1,2] the string is ",1,2,", so announced 1 finds
                // ",1," while 12 would not.
                String issued = "," + (ev == null || !ev.has("completion_ids_issued") ? "" : ev.getJSONArray("completion_ids_issued").join(",")) + ",";
                boolean pending = false;
                // pending turns true if any announced id is missing from the issued list. For
                // example, announced [1,2] with issued [1] leaves 2 pending.
                for (int i = 0; announced != null && i < announced.length(); i++) {
                    pending |= !issued.contains("," + announced.get(i) + ",");
                }
                // Only the rewards key depends on pending; any other event that has flows always
                // gets one. The error object is returned as the result, not thrown.
                if (ev == null || ev.optJSONObject("flows") == null || key.equals("rewards") && !pending) {
                    return "{\"error\":\"no flow for " + key + "\"}";
                }
                JSONObject flows = ev.getJSONObject("flows");
                // Takes whichever key the flows iterator yields first and wraps that flow as
                // {"output": flow}. An empty flows object makes next() throw, which fails the
                // test.
                return new JSONObject().put("output", flows.getJSONObject(flows.keys().next())).toString();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Invokes the first public method with the given name on the object registered as
         * "Android" and returns its result. Overloads are not told apart. An unknown name fails
         * with the name as its message, and any invocation error is wrapped in an AssertionError.
         */
        private Object call(String name, Object... args) {
            Object android = getJavascriptInterface("Android");
            try {
                for (Method m : android.getClass().getMethods()) {
                    if (m.getName().equals(name)) {
                        // Needed because getMethods also lists the public methods of a non-public
                        // class, and invoking those from outside the class's package would
                        // otherwise be refused.
                        m.setAccessible(true);
                        return m.invoke(android, args);
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            throw new AssertionError(name);
        }
    }

    @Test
    public void watchedVideoEarnsRewardFlowOnNextTap() throws Exception {
        // Done before the server exists, so this first tap can only end as unavailable.
        fireEndsUnavailable();
        ObrorioServer server = new ObrorioServer();
        server.start(0);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            Obrorio.init(activity, "zenvovik", "zenvovik_42", server.getUrl());
            final ExternalFileStorage storage = new ExternalFileStorage(activity);
            sdkConfig = new File(activity.getExternalFilesDir(null), "config/sdk_config.json");
            final String video = server.getUrl() + "/video.mp4";
            // The later taps rely on all of these: the default config, both assets, the whole
            // 1056-byte video file and a loaded WebView.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return new File(sdkConfig.getParentFile(), "default_config.json").exists() && storage.hasAsset("event_handler_js")
                            && storage.hasAsset("offers_api") && storage.getAssetFile(video).length() == 1056 && ScriptWebView.loaded;
                }
            });

            // the offerwall video, watched to its end: the server announces a reward
            tap();
            ActivityController<VideoContainerActivity> v1 = open("v1");
            // Child 1 of the container's content is the timer text, which reads "0 s" before any
            // playback.
            assertEquals("0 s", ((TextView) content(v1).getChildAt(1)).getText().toString());
            watchToEnd(v1);
            v1.pause().stop().destroy();
            waitForConfig("\"completion_ids_announced\":[1]");

            // the next tap plays the video, then the reward flow, which issues the completion; its video earns another
            tap();
            // The plain video container opens first and is closed without being watched. Only
            // after that does the reward flow's container start.
            open("v1").pause().stop().destroy();
            ActivityController<VideoContainerActivity> r1 = open("r1");
            // Completion 1 is issued as soon as the reward container opens, before its video has
            // been watched.
            waitForConfig("\"completion_ids_issued\":[1]");
            watchToEnd(r1);
            r1.pause().stop().destroy();
            waitForConfig("\"completion_ids_announced\":[1,2]");

            // Completion 2 is announced but not issued, so this tap again runs the video and then
            // the reward flow, which issues 2.
            tap();
            open("v1").pause().stop().destroy();
            open("r1").pause().stop().destroy();
            waitForConfig("\"completion_ids_issued\":[1,2]");
        } finally {
            server.stop();
        }
    }

    private static void tap() {
        // Fires the offerwall button click through the SDK's public event entry point.
        Obrorio.event.buttonClicked("offerwall").fire();
    }

    // waits for the SDK to start the video container for the flow
    private ActivityController<VideoContainerActivity> open(String flow) throws Exception {
        // One-element array, so the anonymous Callable can hand the intent back to this method.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent from the queue, so each open call
                // consumes exactly one started container, in start order.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // The container's config extra must name the expected flow under "vic".
        assertTrue(started[0].getStringExtra("com.obrorio.android.videocontainer.config").contains("\"vic\":\"" + flow + "\""));
        // setup() takes the activity through create, start and resume, so callers only need to
        // pause, stop and destroy it.
        return Robolectric.buildActivity(VideoContainerActivity.class, started[0]).setup();
    }

    private static ViewGroup content(ActivityController<VideoContainerActivity> video) {
        // Root layout of the container: child 0 is the VideoView and child 1 the timer text.
        return (ViewGroup) ((ViewGroup) video.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void watchToEnd(ActivityController<VideoContainerActivity> video) {
        // Calls the completion listener that the container registered on its VideoView, since the
        // shadow plays nothing. The listener receives a null MediaPlayer.
        shadowOf((VideoView) content(video).getChildAt(0)).getOnCompletionListener().onCompletion(null);
    }

    /**
     * Polls the saved file's raw text for an exact substring, so the expected text must match its
     * serialization character for character, without spaces. If the file is missing, readAllBytes
     * throws out of the wait at once instead of retrying.
     */
    private void waitForConfig(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new String(Files.readAllBytes(sdkConfig.toPath())).contains(text);
            }
        });
    }

    private static void fireEndsUnavailable() throws Exception {
        ShadowLog.clear();
        tap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Advancing the looper clock by 800 ms runs tasks posted with a delay, which a
                // plain idle() would leave queued.
                ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    // The first tap must log this message; any earlier log lines were cleared
                    // above.
                    if (item.msg.startsWith("unavailable button_clicked")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Checks the condition, then idles the main looper and sleeps 100 ms between checks, so posted
     * UI work runs while other threads progress. Fails with "timed out" once 20 seconds have
     * passed.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
