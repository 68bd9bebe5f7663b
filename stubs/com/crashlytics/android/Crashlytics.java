// Stand-in for the Crashlytics kit handed to Fabric (b.a.a.a.f); it reports nothing anywhere.
package com.crashlytics.android;

public class Crashlytics {
}
