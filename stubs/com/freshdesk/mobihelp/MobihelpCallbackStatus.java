// Stand-in for Freshdesk Mobihelp's callback status.
package com.freshdesk.mobihelp;

public enum MobihelpCallbackStatus {
    STATUS_SUCCESS
}
