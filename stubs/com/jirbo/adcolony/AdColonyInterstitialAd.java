// Stand-in for the AdColony SDK 2.x interstitial ad class: the wrapper only checks that it loads.
package com.jirbo.adcolony;

public class AdColonyInterstitialAd {
}
