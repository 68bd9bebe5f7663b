/*
 * Holds one redeemable offer's details as strings: title, id, teaser, payout, lowres and hires
 * values, time to payout, package name, display text, terms and redeem text. Every field starts
 * empty. Only package_name has a getter, so the other values are read straight from the public
 * fields.
 */
package com.zenvovik.android.util;

public class RedeemOfferVO {

	public String title = "";
	public String offer_id = "";
	public String teaser = "";
	public String payout = "";
	public String lowres = "";
	public String hires = "";
	public String time_to_payout = "";
	public String package_name = "";
	public String display = "";
	public String terms = "";
	public String redeemtext = "";

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOffer_id(String offer_id) {
		this.offer_id = offer_id;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public void setPayout(String payout) {
		this.payout = payout;
	}

	public void setLowres(String lowres) {
		this.lowres = lowres;
	}

	public void setHires(String hires) {
		this.hires = hires;
	}

	public void setTime_to_payout(String time_to_payout) {
		this.time_to_payout = time_to_payout;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public void setRedeemtext(String redeemtext) {
		this.redeemtext = redeemtext;
	}
}
