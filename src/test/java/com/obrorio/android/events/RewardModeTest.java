/*
 * Checks how Event orders its own flow and its reward event's flow under each reward_mode. It then
 * checks that FlowRunner runs a flow added from its finish callback and finishes a second time.
 * The order helper swaps in a new EventConfig on the same FlowFactory and encodes the sequence as
 * C for the current flow and R for any other.
 */
package com.obrorio.android.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrorio.android.configuration.DummyJson;
import com.obrorio.android.flows.Flow;
import com.obrorio.android.flows.FlowConfig;
import com.obrorio.android.flows.FlowFactory;
import com.obrorio.android.flows.FlowRunner;
import com.obrorio.android.internal.ObrorioThread;
import com.obrorio.android.rewards.RewardEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardModeTest {

    private static FlowConfig flowConfig(String json) throws Exception {
        return new FlowConfig(new DummyJson(new JSONObject(json)));
    }

    private static String order(Event event, Flow current, String mode) throws Exception {
        event.config = new EventConfig(new DummyJson(new JSONObject("{\"reward_mode\":\"" + mode + "\"}")), event.config.getFlowFactory());
        String order = "";
        for (Flow flow : event.generateFlowsSequence(current)) {
            // Compares by identity, so any flow other than the given current one counts as R.
            order += flow == current ? "C" : "R";
        }
        return order;
    }

    @Test
    public void rewardModesOrderFlowsAndRunnerFinishesAgainAfterAddedFlow() throws Exception {
        ObrorioThread.reset(); // the worker isn't started: this thread may act as it
        FlowFactory factory = new FlowFactory(null);
        final FlowRunner runner = new FlowRunner();
        Event reward = new RewardEvent(null) {
        };
        reward.flowRunner = runner;
        reward.config = new EventConfig(null, factory);
        // Gives the reward event a current flow config, so it has a flow to place in the sequence.
        reward.setCurrentFlowConfig(flowConfig("{\"container\":\"adcolony\",\"ttl\":60}"));
        Event event = new Event("button_clicked", null);
        event.rewardEvent = reward;
        event.config = new EventConfig(null, factory);
        Flow current = factory.createFlow(flowConfig("{\"container\":\"video\"}"), runner, event);

        // "before" puts the reward flow first, "replace" uses it alone, "after" puts it last, and
        // "no_rewards" leaves only the current flow.
        assertEquals("RC", order(event, current, "before"));
        assertEquals("R", order(event, current, "replace"));
        assertEquals("CR", order(event, current, "after"));
        assertEquals("C", order(event, current, "no_rewards"));
        // A flow config without subflows yields null for o1.
        assertNull(flowConfig("{\"container\":\"video\"}").getSubflowOfferVideoDataConfig("o1"));

        final List<String> ran = new ArrayList<String>();
        // screen's open returns true, and the runner then stays Running until onScreenClosed.
        // added returns false, and after it ran the runner finished again with no close call.
        Flow screen = new Flow(null, event) {
            protected boolean open() {
                ran.add("screen");
                return true;
            }
        };
        final Flow added = new Flow(null, event) {
            protected boolean open() {
                ran.add("added");
                return false;
            }
        };
        runner.fire(event, new Flow[]{screen}, new Runnable() {
            public void run() {
                ran.add("finished");
                // ran holds [screen, finished] only on the first finish, so added is queued
                // exactly once. On the second finish the list already has four entries.
                if (ran.size() == 2) {
                    runner.addFlow(added);
                }
            }
        });
        assertEquals(FlowRunner.State.Running, runner.getState());
        assertEquals("C", order(event, current, "before")); // the reward waits for the runner
        // Closing the screen finishes the run. Its callback adds a flow, which runs and finishes
        // again before this call returns, leaving the runner Available.
        runner.onScreenClosed();
        assertEquals("[screen, finished, added, finished]", ran.toString());
        assertEquals(FlowRunner.State.Available, runner.getState());
    }
}
