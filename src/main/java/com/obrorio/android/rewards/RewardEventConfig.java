/*
 * Keeps three lists of reward completion ids in the config node: announced, issued and ignored.
 * Each list is stored as a JSON array under its own key. Getters read the array into a new
 * HashSet, so duplicates collapse and order is lost. The add methods append without checking for
 * duplicates. The remove methods rebuild the whole array from the deduplicated set, minus the
 * given id.
 */
package com.obrorio.android.rewards;

import com.obrorio.android.configuration.JsonInterface;
import com.obrorio.android.events.EventConfig;
import com.obrorio.android.flows.FlowFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Rewards configuration. Keeps announced, issued and ignored completion ids.
 */
public class RewardEventConfig extends EventConfig {
  private static final String CONFIG_KEY_COMPLETION_IDS_ANNOUNCED = "completion_ids_announced";
  private static final String CONFIG_KEY_COMPLETION_IDS_ISSUED = "completion_ids_issued";
  private static final String CONFIG_KEY_COMPLETION_IDS_IGNORED = "completion_ids_ignored";

  public RewardEventConfig(JsonInterface node, FlowFactory flowFactory) {
    super(node, flowFactory);
  }

  @Override
  public JSONObject getPaths() {
    return null;
  }

  /**
   * Get Set of announced completion ids
   */
  public Set<Long> getAnnouncedCompletionIds() {
    // A missing key yields an empty set through the empty default array.
    return convertArrayToSet(node.getArray(CONFIG_KEY_COMPLETION_IDS_ANNOUNCED, new Long[] {}, Long.class));
  }

  public void addAnnouncedCompletionId(long id) {
    // Appends even if the id is already present; the getter's set hides such repeats.
    node.appendArray(CONFIG_KEY_COMPLETION_IDS_ANNOUNCED, id);
  }

  public Set<Long> getIssuedCompletionIds() {
    return convertArrayToSet(node.getArray(CONFIG_KEY_COMPLETION_IDS_ISSUED, new Long[] {}, Long.class));
  }
  
  public void removeIssuedCompletionId(Long id) {
    // Rewrites the array from the set, so besides dropping id this also removes duplicates and may
    // reorder the stored ids.
    Long[] array = removeCompletionId(id, getIssuedCompletionIds());
    node.setArray(CONFIG_KEY_COMPLETION_IDS_ISSUED, array);
  }
  
  public void removeIgnoredCompletionId(Long id) {
    Long[] array = removeCompletionId(id, getIgnoredCompletionIds());
    node.setArray(CONFIG_KEY_COMPLETION_IDS_IGNORED, array);
  }

  private Long[] removeCompletionId(Long id, Set<Long> ids) {
    ArrayList<Long> remaining = new ArrayList<Long>(ids);
    // id is a Long, so this calls remove(Object) and drops the matching value; a primitive long
    // would not select it. An id that is not present leaves the list unchanged.
    remaining.remove(id);
    return remaining.toArray(new Long[remaining.size()]);
  }

  public void addIssuedCompletionId(long id) {
    node.appendArray(CONFIG_KEY_COMPLETION_IDS_ISSUED, id);
  }

  public Set<Long> getIgnoredCompletionIds() {
    return convertArrayToSet(node.getArray(CONFIG_KEY_COMPLETION_IDS_IGNORED, new Long[] {}, Long.class));
  }

  private <T extends Object> Set<T> convertArrayToSet(T[] array) {
    HashSet<T> set = new HashSet<T>();
    for (T item : array) {
      set.add(item);
    }
    return set;
  }

  public void addIgnoredCompletionId(long id) {
    node.appendArray(CONFIG_KEY_COMPLETION_IDS_IGNORED, id);
  }

  @Override
  public RewardEventConfig cloneConfig() {
    return new RewardEventConfig(node.cloneFiltered(getPaths()), getFlowFactory());
  }
}
