/*
 * Gives typed read access to a server command to issue a reward, backed by a DummyJson node. The
 * amount may come as a number or a numeric string. Completion ids arrive as one comma-separated
 * string.
 */
package com.obrorio.android.rewards;

import com.obrorio.android.configuration.DummyJson;
import com.obrorio.android.logger.Logger;

import java.util.Arrays;

/**
 * Data received from server with command to issue reward.
 */
public class IssueRewardCommandData {
  private static final String RESPONSE_KEY_AMOUNT = "amount";
  private static final String RESPONSE_KEY_COMPLETION_IDS = "completion_ids";
  private static final String RESPONSE_KEY_REWARD_ID = "reward_id";
  private Logger logger = Logger.getRootLogger().createChildLogger(this);

  private DummyJson node;

  IssueRewardCommandData(DummyJson node) {
    this.node = node;
  }

  public int getAmount() {
    // -1 marks a missing integer, and the string form is then tried. A non-numeric string throws
    // NumberFormatException; an absent key returns -1.
    int amount = node.getInteger(RESPONSE_KEY_AMOUNT, -1);
    if (amount==-1) {
      amount = Integer.parseInt(node.getString(RESPONSE_KEY_AMOUNT, "-1"));
    }
    return amount;
  }

  public long[] getCompletionIds() {
    String completionIds = node.getString(RESPONSE_KEY_COMPLETION_IDS, "");
    if (completionIds.length() == 0) {
      return new long[] {};
    }
    // "3,x,5" splits into three parts. "x" fails to parse and is skipped, and the copy below trims
    // the result to [3, 5]. Parts with spaces such as " 5" also fail, because parseLong does not
    // trim.
    String[] parts = completionIds.split(",");
    long[] ids = new long[parts.length];
    int n = 0;
    for (int i = 0; i < parts.length; i++) {
      try {
        // n counts only successful parses, so ids stays packed from index 0.
        ids[n] = Long.parseLong(parts[i]);
        n++;
      } catch (NumberFormatException e) {
        logger.e("unable to parse completion_id " + parts[i] + ", skip");
      }
    }
    return Arrays.copyOf(ids, n);
  }

  public String getRewardId() {
    return node.getString(RESPONSE_KEY_REWARD_ID, null);
  }
  
  @Override
  public String toString() {
    return node.toString();
  }
  
  public String toDebugString() {
    return node.toDebugString();
  }
}
