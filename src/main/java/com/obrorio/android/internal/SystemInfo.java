package com.obrorio.android.internal;

import android.os.Build;

/**
 * Device and SDK facts for the Brain's JS arguments and the url parameters.
 */
public class SystemInfo {
    public String getOsType() {
        return "android";
    }

    public String getSdkVersion() {
        return "3.0";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
