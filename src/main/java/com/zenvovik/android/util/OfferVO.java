/*
 * Offer record carried between screens inside "offer_list" ArrayList extras. The parcel format is
 * sixteen strings in field order, then from and addParams, then show written as an int. The Parcel
 * constructor and writeToParcel must keep exactly the same order and count, or every later field
 * is read into the wrong slot.
 */
package com.zenvovik.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferVO implements Parcelable {
	/**
	 * Strings default to "" in a new instance, but a null written to a parcel comes back as null.
	 */
	public String title = "";
	public String offer_id = "";
	public String teaser = "";
	public String teaser1 = "";
	public String required_actions = "";
	public String link = "";
	public String link1 = "";
	public String payout = "";
	public String time_to_payout = "";
	public String lowres = "";
	public String hires = "";
	public String provider = "";
	public String package_name = "";
	public String terms = "";
	public String btnText = "";
	public String bottonText = "";
	/**
	 * from and addParams default to 0, and show defaults to false.
	 */
	public int from = 0;
	public int addParams = 0;
	public boolean show = false;

	public OfferVO() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; adding a field means changing both
	 * methods at the same position.
	 */
	public OfferVO(Parcel in) {
		this.title = in.readString();
		this.offer_id = in.readString();
		this.teaser = in.readString();
		this.teaser1 = in.readString();
		this.required_actions = in.readString();
		this.link = in.readString();
		this.link1 = in.readString();
		this.payout = in.readString();
		this.time_to_payout = in.readString();
		this.lowres = in.readString();
		this.hires = in.readString();
		this.provider = in.readString();
		this.package_name = in.readString();
		this.terms = in.readString();
		this.btnText = in.readString();
		this.bottonText = in.readString();
		this.from = in.readInt();
		this.addParams = in.readInt();
		// Only a stored 1 becomes true; any other value reads as false.
		this.show = in.readInt() == 1;
	}

	/**
	 * Android rebuilds OfferVO objects from intent extras through this static CREATOR.
	 */
	public static final Parcelable.Creator<OfferVO> CREATOR = new Parcelable.Creator<OfferVO>() {
		public OfferVO createFromParcel(Parcel in) {
			return new OfferVO(in);
		}

		public OfferVO[] newArray(int size) {
			return new OfferVO[size];
		}
	};

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOffer_id() {
		return offer_id;
	}

	public void setOffer_id(String offer_id) {
		this.offer_id = offer_id;
	}

	public String getTeaser() {
		return teaser;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public String getTeaser1() {
		return teaser1;
	}

	public void setTeaser1(String teaser1) {
		this.teaser1 = teaser1;
	}

	/**
	 * required_actions has a setter but no getter, so readers use the public field.
	 */
	public void setRequired_actions(String required_actions) {
		this.required_actions = required_actions;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink1() {
		return link1;
	}

	public void setLink1(String link1) {
		this.link1 = link1;
	}

	public String getPayout() {
		return payout;
	}

	public void setPayout(String payout) {
		this.payout = payout;
	}

	public String getTime_to_payout() {
		return time_to_payout;
	}

	public void setTime_to_payout(String time_to_payout) {
		this.time_to_payout = time_to_payout;
	}

	public String getLowres() {
		return lowres;
	}

	public void setLowres(String lowres) {
		this.lowres = lowres;
	}

	public String getHires() {
		return hires;
	}

	public void setHires(String hires) {
		this.hires = hires;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getBtnText() {
		return btnText;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	public String getBottonText() {
		return bottonText;
	}

	public void setBottonText(String bottonText) {
		this.bottonText = bottonText;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getAddParams() {
		return addParams;
	}

	public void setAddParams(int addParams) {
		this.addParams = addParams;
	}

	public boolean getShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This write order is the parcel format that the Parcel constructor reads back.
		out.writeString(this.title);
		out.writeString(this.offer_id);
		out.writeString(this.teaser);
		out.writeString(this.teaser1);
		out.writeString(this.required_actions);
		out.writeString(this.link);
		out.writeString(this.link1);
		out.writeString(this.payout);
		out.writeString(this.time_to_payout);
		out.writeString(this.lowres);
		out.writeString(this.hires);
		out.writeString(this.provider);
		out.writeString(this.package_name);
		out.writeString(this.terms);
		out.writeString(this.btnText);
		out.writeString(this.bottonText);
		out.writeInt(this.from);
		out.writeInt(this.addParams);
		// show is written as 1 or 0, matching the == 1 test used when reading.
		out.writeInt(this.show ? 1 : 0);
	}
}
