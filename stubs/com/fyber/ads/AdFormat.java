// Stand-in for Fyber 8.x AdFormat.
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}
