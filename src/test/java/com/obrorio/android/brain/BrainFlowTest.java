/*
 * Drives the Brain and FlowRunner together for one button_clicked event. The event fires, the test
 * answers the Brain's get_current_flow_android call in place of the page script, and the runner
 * starts the flow named in the answer. Three rounds run in order: a video flow opens
 * VideoContainerActivity and closes, an adcolony flow pays a reward, and an empty answer makes the
 * event unavailable. Setup runs on the ObrorioThread worker through onWorker. The calls list
 * records every listener callback, so a single assertion at the end checks their full order.
 */
package com.obrorio.android.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jirbo.adcolony.AdColony;
import com.obrorio.android.adcolony.AdColonyManager;
import com.obrorio.android.adcolony.FlowThirdPartyAdColonyConfig;
import com.obrorio.android.assets.AssetsManager;
import com.obrorio.android.configuration.DummyJson;
import com.obrorio.android.events.Event;
import com.obrorio.android.events.EventConfig;
import com.obrorio.android.flows.FlowFactory;
import com.obrorio.android.flows.FlowRunner;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.services.ExternalFileStorage;
import com.obrorio.android.services.UrlManager;
import com.obrorio.android.state.StateExtendedParamsConfig;
import com.obrorio.android.video.OfferVideoDataConfig;
import com.obrorio.android.video.VideoManager;
import com.obrorio.android.views.UiControllerBufferedDecorator;
import com.obrorio.android.views.videocontainer.VideoContainerActivity;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BrainFlowTest {
    /**
     * The same string is the asset id under which a one-byte file is saved before the managers are
     * built.
     */
    private static final String VIDEO_URL = "http://127.0.0.1:9/v.mp4";
    private static final String FONT_URL = "https://static.example/static3/css/fonts/font-awesome/fontawesome-webfont.ttf";
    /**
     * Offer video data used both for the VideoManager config and inside the first answer's
     * subflow. Its oid, o1, matches that subflow's key.
     */
    private static final String VIDEO = "{\"dl_url\":\"" + VIDEO_URL + "\",\"ck_url\":\"http://127.0.0.1:9/ck\","
            + "\"cn_url\":\"http://127.0.0.1:9/cn\",\"ec_slcb\":1,\"ec_to\":5,\"ec_url\":\"http://127.0.0.1:9/ec\","
            + "\"ec_ck_url\":\"http://127.0.0.1:9/eck\",\"app_id\":\"a\",\"completion_time\":5,\"exit_delay\":3,"
            + "\"use_cd\":false,\"tc\":\"Get\",\"exp\":3600,\"oid\":\"o1\"}";

    /**
     * A CopyOnWriteArrayList, so listener callbacks from other threads and the test's polling can
     * share it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    /**
     * Whole URL of the last call answered, so answer never replies twice to the same call.
     */
    private String answeredId;

    /**
     * Runs the task on the SDK worker and waits up to 5 seconds. An exception in the task comes
     * back wrapped in ExecutionException, and a stalled worker ends in TimeoutException.
     */
    private static <T> T onWorker(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        ObrorioThread.getInstance().post(future);
        return future.get(5, TimeUnit.SECONDS);
    }

    /**
     * Checks once, then runs up to 500 rounds of idling the main looper and sleeping 10 ms each,
     * about 5 seconds in all, before asserting.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            met = condition.call();
        }
        assertTrue(met);
    }

    // plays the event_handler_js part: answers the next get_current_flow_android call
    private void answer(final Brain brain, final String result) throws Exception {
        final String prefix = "javascript:get_current_flow_android(\"";
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent load is visible, so a call is answered only while it is
                // still the latest URL loaded.
                String url = shadowOf(brain.webView).getLastLoadedUrl();
                if (url == null || !url.startsWith(prefix) || url.equals(answeredId)) {
                    return false;
                }
                answeredId = url;
                // The id lies between the prefix and the two closing characters, quote and
                // parenthesis. For javascript:get_current_flow_android("7") the id is 7.
                new JSInterface(brain).onResult(url.substring(prefix.length(), url.length() - 2), result);
                return true;
            }
        });
    }

    @Test
    public void videoFlowOpensContainerThenUnansweredEventIsUnavailable() throws Exception {
        // Resets and starts the worker so onWorker has a running thread. It is reset again at the
        // end so the thread does not outlive this test.
        ObrorioThread.reset();
        ObrorioThread.getInstance().start();
        final Application app = RuntimeEnvironment.getApplication();
        final AdColonyManager adColony = new AdColonyManager(Robolectric.buildActivity(Activity.class).setup().get());
        final Event event = new Event("button_clicked", new Event.EventListener() {
            // Every flow is allowed to open; the other callbacks only record their names.
            public boolean shouldOpen(Event e) {
                return true;
            }

            public void onClosed(Event e) {
                calls.add("closed");
            }

            public void onUnavailable(Event e) {
                calls.add("unavailable");
            }

            public void openFlow(Event e, String flowHash) {
                calls.add("open " + flowHash);
            }
        });
        final Object[] parts = onWorker(new Callable<Object[]>() {
            public Object[] call() throws Exception {
                ExternalFileStorage storage = new ExternalFileStorage(app);
                // The video, the font and the event_handler_js asset are each saved as a one-byte
                // file, so the managers find them already stored.
                for (String id : new String[]{VIDEO_URL, FONT_URL, "event_handler_js"}) {
                    storage.saveAsset(id, new ByteArrayInputStream("0".getBytes()));
                }
                UrlManager urlManager = new UrlManager();
                VideoManager videoManager = new VideoManager(app,
                        new com.obrorio.android.video.VideoAssetsManager(urlManager, storage, storage.getPartialsTmpDir()));
                videoManager.setConfig(Collections.singleton(new OfferVideoDataConfig(new DummyJson(new JSONObject(VIDEO)))));
                Brain brain = new Brain(app, new AssetsManager(urlManager, storage));
                brain.setConfig(new BrainConfig("{}"), new StateExtendedParamsConfig(null));
                FlowRunner runner = new FlowRunner();
                // Both are set on a shared singleton instance, not passed to the event.
                UiControllerBufferedDecorator.getInstance().setFlowRunner(runner);
                UiControllerBufferedDecorator.getInstance().setVideoManager(videoManager);
                FlowFactory factory = new FlowFactory(videoManager);
                factory.setAdColonyManager(adColony);
                adColony.setListener(new AdColonyManager.AdColonyListener() {
                    public void onReward(String name, int amount) {
                        calls.add("reward " + name + " " + amount);
                    }
                });
                // Only flow hash f2 has an AdColony config, with zone z, which the second round
                // makes available.
                adColony.setConfig(Collections.singletonMap("f2", new FlowThirdPartyAdColonyConfig(
                        new DummyJson(new JSONObject("{\"app_id\":\"a\",\"zone_id\":\"z\"}")))));
                event.init(Collections.<String, Object>singletonMap("name", "offerwall"), brain, urlManager, runner,
                        new EventConfig(new DummyJson(new JSONObject("{\"reward_mode\":\"after\"}")), factory), null); // no rewards manager
                return new Object[]{brain, runner};
            }
        });
        final Brain brain = (Brain) parts[0];
        final FlowRunner runner = (FlowRunner) parts[1];
        // The WebView may not exist right after setup, so the test waits for it before delivering
        // onReady by hand.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return brain.webView != null;
            }
        });
        new JSInterface(brain).onReady();

        event.fire();
        // First round: a video container flow f1 whose o1 subflow carries the offer video.
        answer(brain, "{\"output\":{\"container\":\"video\",\"hash\":\"f1\",\"subflows\":{\"o1\":{\"video\":" + VIDEO + "}}}}");
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(VideoContainerActivity.class.getName(), started[0].getComponent().getClassName());
        // The runner stays Running while the container is open. Destroying the activity closes the
        // flow and makes the runner Available again.
        assertEquals(FlowRunner.State.Running, runner.getState());
        Robolectric.buildActivity(VideoContainerActivity.class, started[0]).setup().pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains("closed");
            }
        });
        assertEquals(FlowRunner.State.Available, runner.getState());

        // Makes zone z available with a reward of 5 coins before the event fires again.
        AdColony.setReward("z", "coins", 5);
        AdColony.setZoneAvailable("z", true);
        event.fire();
        answer(brain, "{\"output\":{\"container\":\"adcolony\",\"hash\":\"f2\"}}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Five calls means this round has added "open f2", "reward coins 5" and "closed"
                // to the first round's two.
                return calls.size() == 5;
            }
        });

        event.fire();
        // An answer with no output gives the event no flow, so the listener hears unavailable.
        answer(brain, "{}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains("unavailable");
            }
        });
        assertEquals("[open f1, closed, open f2, reward coins 5, closed, unavailable]", calls.toString());
        ObrorioThread.reset();
    }
}
