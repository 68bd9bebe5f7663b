/*
 * Holds one recharge plan as display strings and passes it between components as a Parcelable. The
 * price and talktime setters reformat their input, while the Parcel constructor assigns the read
 * values unchanged, so a round trip keeps already formatted text as it is.
 */
package com.zenvovik.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class RechargePlanVO implements Parcelable
{
	public String operator = "";
	public String price = "";
	public String validity = "";
	public String benefit = "";
	public String talktime = "";

	public RechargePlanVO()
	{
	}

	/**
	 * Reads in the same order writeToParcel writes, with talktime before benefit; changing only
	 * one of the two orders swaps those fields.
	 */
	public RechargePlanVO(Parcel in)
	{
		this.operator = in.readString();
		this.price = in.readString();
		this.validity = in.readString();
		this.talktime = in.readString();
		this.benefit = in.readString();
	}

	public static final Parcelable.Creator<RechargePlanVO> CREATOR = new Parcelable.Creator<RechargePlanVO>()
	{
		public RechargePlanVO createFromParcel(Parcel in)
		{
			return new RechargePlanVO(in);
		}

		public RechargePlanVO[] newArray(int size)
		{
			return new RechargePlanVO[size];
		}
	};

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public String getPrice()
	{

		return price;
	}

	/**
	 * Keeps only the second space-separated token with a "` " prefix, so "Rs 199" becomes "` 199";
	 * a value without a space, such as "199", is stored unchanged.
	 */
	public void setPrice(String price)
	{
		String[] prices = price.split(" ");
		if (prices != null && prices.length > 1)
		{
			this.price = "` " + prices[1];
		}
		else
		{
			this.price = price;
		}
	}

	public String getValidity()
	{
		return validity;
	}

	public void setValidity(String validity)
	{
		this.validity = validity;
	}

	public String getBenefit()
	{
		return benefit;
	}

	public void setBenefit(String benefit)
	{
		this.benefit = benefit;
	}

	public String getTalktime()
	{
		return talktime;
	}

	/**
	 * Only the text "- " (compared ignoring case) is kept as it is; anything else gets the "` "
	 * prefix, so "50" becomes "` 50".
	 */
	public void setTalktime(String talktime)
	{
		if (talktime.equalsIgnoreCase("- "))
		{
			this.talktime = talktime;
		}
		else
		{
			this.talktime = "` " + talktime;
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.operator);
		out.writeString(this.price);
		out.writeString(this.validity);
		out.writeString(this.talktime);
		out.writeString(this.benefit);

	}
}
