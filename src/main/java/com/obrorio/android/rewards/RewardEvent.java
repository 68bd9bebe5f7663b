/*
 * Event for rewards that builds its current flow from the configured flow config. The flow gets a
 * before-trigger hook which forwards to whatever runnable this event holds when the hook fires.
 */
package com.obrorio.android.rewards;

import com.obrorio.android.events.Event;
import com.obrorio.android.flows.Flow;

/**
 * This class represents Rewards event.
 */
public class RewardEvent extends Event {
  public static final String EVENT_REWARDS_NAME = "rewards";

  Runnable beforeTrigger;

  protected RewardEvent(Event.EventListener eventListener) {
    super(EVENT_REWARDS_NAME, eventListener);
  }

  @Override
  protected Flow createCurrentFlow() {
    // Stays null when there is no config or no current flow config, and null is returned.
    Flow currentFlow = null;
    getObrorioThread().check();
    logger.d("createCurrentFlow");
    if (config == null) {
      logger.d("no config");
    } else if (currentFlowConfig == null) {
      logger.d("no current flow");
    } else {
      currentFlow = config.getFlowFactory().createFlow(currentFlowConfig, null, this);
      currentFlow.setBeforeTriggerRunnable(new Runnable ( ) {
        public void run ( ) {
          // beforeTrigger is read when the flow fires, not when the flow is created. A runnable
          // set later through setFlowBeforeTriggerRunnable still takes effect, and an unset one
          // makes the hook do nothing.
          if (beforeTrigger!=null) {
            getObrorioThread().check();
            beforeTrigger.run();
          }
        }
      });
    }
    return currentFlow;
  }

  void setFlowBeforeTriggerRunnable ( Runnable beforeTrigger) {
    this.beforeTrigger = beforeTrigger;
  }

  
}
