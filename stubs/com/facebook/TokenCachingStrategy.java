// Stand-in for the Facebook SDK 3.x token cache type (the app passes none).
package com.facebook;

public abstract class TokenCachingStrategy {
}
