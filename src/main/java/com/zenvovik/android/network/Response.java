/*
 * Carries the values of one reply as public mutable fields with no methods, so the code that fills
 * an instance and the code that reads it share it directly. Every field starts with a non-null
 * default. Strings start empty, lists start empty, and numbers start at zero unless another value
 * is given. A reader can therefore use any field without a null check, even when the reply left
 * that field out.
 */
package com.zenvovik.android.network;

import com.zenvovik.android.util.DBResultVO;
import com.zenvovik.android.util.DownloadHistoryVO;
import com.zenvovik.android.util.HistoryVO;
import com.zenvovik.android.util.LeaderBoardVO;
import com.zenvovik.android.util.OfferVO;
import com.zenvovik.android.util.OperatorVO;
import com.zenvovik.android.util.PrefDefaultValues;
import com.zenvovik.android.util.RechargePlanVO;
import com.zenvovik.android.util.RedeemOfferVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Response {
	/**
	 * status and httpStatus start at -1 rather than 0, so -1 marks a value that was never filled
	 * in, unless a reply itself supplies -1.
	 */
	public int status = -1;
	public int httpStatus = -1;
	public String httpMessage = "";
	public String errorMessage = "";
	public String code = "";
	public String message = "";
	/**
	 * Every list is created when the object is built, and each Response owns its own list
	 * instances. Callers can add to a list at once, and two responses never share a list.
	 */
	public ArrayList<String> lis_install_packages = new ArrayList<String>();
	public int count = 0;
	public long random = 0;
	public int pages = 0;
	public String virtual_currency = "";
	public String support_url = "";
	public String authtoken = "";
	public boolean verifystatus = false;
	public String uid = "";
	public String email = "";

	public ArrayList<OfferVO> offerList = new ArrayList<OfferVO>();
	public ArrayList<RedeemOfferVO> redeemOfferList = new ArrayList<RedeemOfferVO>();
	public ArrayList<OperatorVO> operatorList = new ArrayList<OperatorVO>();
	/**
	 * balance is text that defaults to "0" rather than empty. Code that shows it, or parses it
	 * with Integer.parseInt, gets a number instead of an exception when no balance arrived.
	 */
	public String balance = "0";
	public String display = "";
	public String offer_id = "";
	public ArrayList<HistoryVO> historyList = new ArrayList<HistoryVO>();
	public ArrayList<RechargePlanVO> planList = new ArrayList<RechargePlanVO>();
	public ArrayList<DownloadHistoryVO> downloadHistoryList = new ArrayList<DownloadHistoryVO>();
	public ArrayList<HashMap<String, String>> futureContestList = new ArrayList<HashMap<String, String>>();
	/**
	 * ContestList holds LinkedHashMap entries, so each entry's keys come back in the order they
	 * were put in. futureContestList uses HashMap, which keeps no order.
	 */
	public ArrayList<LinkedHashMap<String, String>> ContestList = new ArrayList<LinkedHashMap<String, String>>();

	// recharge parameter
	public String operator_key = "", operator_value = "", price = "",
			validity = "", benefit = "", talktime = "";

	public String personal_link = "";
	public String invite_text = "";
	public String share_text = "";
	public String invite_btn_text = "";
	public String invite_id = "";
	public String current_contest_msg = "";
	public String current_contest_rank = "";
	public String current_contest_reward = "";
	public String current_contest_top = "";
	public String current_contest_install = "";
	public String current_contest_invite = "";
	public long current_contest_start = 0;
	public long current_contest_end = 0;
	public boolean isRefresh = false;
	public String contestid = "";
	public String invite_title = "";
	public String msg = "";
	public String daily_bonus_participants = "";
	public int daily_bonus_period = 0;
	public String game_count = "";
	public int view = 0;
	public String desc = "";
	public String total_count = "";
	/**
	 * All six card counters are declared together, and each one starts at zero.
	 */
	public int mycard1 = 0, mycard2 = 0, mycard3 = 0, totalcard1 = 0,
			totalcard2 = 0, totalcard3 = 0;
	public int rank = 0;
	public long points = 0;
	public String slot_results = "";
	/**
	 * gender, occupation and income start at the fixed codes 1, 1 and 3, and dob starts at the
	 * shared preference default. A profile reply that omits these fields leaves these values in
	 * place, not zero.
	 */
	public int gender = 1;
	public long dob = PrefDefaultValues.PREF_PROFILE_DOB_DEFAULT;
	public int occupation = 1;
	public int income = 3;
	public String hobbies = "";
	public String name = "";
	public String mobile = "";
	public String city = "";
	public boolean verified = false;
	public String game_plate = "";
	public ArrayList<LeaderBoardVO> leader_list = new ArrayList<LeaderBoardVO>();
	public ArrayList<DBResultVO> db_result_list = new ArrayList<DBResultVO>();
	public String daily_bonus_show = "";
	public int redeem_offer_cnt = 0;
	public String daily_bonus_is_participated="";
	public String package_name="";
	public boolean first_page_event=false;
	public boolean show=false;
	public boolean new_user=false;
}
