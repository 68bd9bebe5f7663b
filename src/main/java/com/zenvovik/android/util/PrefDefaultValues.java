/*
 * Shared default constants: an empty string and a long zero.
 */
package com.zenvovik.android.util;

public class PrefDefaultValues {
	public static final String PREF_FAILED_TO_SEND_PACKAGES_DEFAULT = "";
	public static final long PREF_PROFILE_DOB_DEFAULT = 0l;
}
