/*
 * String keys for a login type and for an offer's title, message, link, image URI, button text,
 * additional parameters and teaser, so that writers and readers use the same literals.
 */
package com.zenvovik.android.util;

public class Extras {

    public static final String LOGIN_TYPE = "login_type";

	public static final String SHARE_OFFER_TITLE = "title";
	public static final String SHARE_OFFER_MESSAGE = "message";
	public static final String SHARE_OFFER_LINK = "offer_link";
	public static final String SHARE_OFFER_IMAGE_URI = "offer_image_uri";
	public static final String SHARE_OFFER_BTN_TEXT = "offer_btn_text";
	public static final String SHARE_OFFER_ADD_PARAMS = "add_params";
	public static final String SHARE_OFFER_TEASER = "teaser";
}
