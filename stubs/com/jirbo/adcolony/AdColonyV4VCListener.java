// Stand-in for the AdColony SDK 2.x V4VC reward listener (see AdColony.java).
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
