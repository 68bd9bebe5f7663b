// Stand-in for the AdColony SDK 2.x V4VC reward (see AdColony.java).
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    private final String name;
    private final int amount;

    AdColonyV4VCReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public boolean success() {
        return true;
    }

    public String name() {
        return name;
    }

    public int amount() {
        return amount;
    }
}
