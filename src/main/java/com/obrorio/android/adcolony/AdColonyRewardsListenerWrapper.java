/*
 * Callback contract delivering a named reward and its amount.
 */
package com.obrorio.android.adcolony;

interface AdColonyRewardsListenerWrapper {
	void onReward(String name, int amount);
}
