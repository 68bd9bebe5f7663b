// Stand-in for Fyber 8.x AdFormat (obfuscated as com.fyber.ads.a_2).
package com.fyber.ads;

public enum a_2 {
    OFFER_WALL
}
