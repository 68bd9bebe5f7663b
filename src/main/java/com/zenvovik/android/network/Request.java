/*
 * Each method names one endpoint and fills path and params through set. Each call replaces
 * whatever the previous call left, so a Request holds only the last call prepared. Methods with no
 * arguments leave params empty, and argument names often differ from the keys sent, for example
 * phone under mobile.
 */
package com.zenvovik.android.network;

import java.util.LinkedHashMap;

// Holds the path and parameters of the next call; HttpSender sends them.
class Request {

	String path;
	/**
	 * Parameters keep the order given to set. A repeated key keeps its first position but takes
	 * the last value.
	 */
	final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * keyValues alternates key and value. Every even position must be a String with a value after
	 * it, or the cast or the index fails. Values pass through String.valueOf, so ints and longs
	 * become decimal text and a null value becomes the text "null". For example, getHistory(3)
	 * gives path "history" and params {page=3}.
	 */
	private void set(String path, Object... keyValues) {
		this.path = path;
		// Clearing first means a call with fewer parameters never inherits leftovers from the
		// previous one.
		params.clear();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
	}

	void getFyberOffers(int page) { set("offers", "page", page); }

	void sendLoginEmail(String email, String password, int signwith) {
		set("login/email", "email", email, "password", password, "signwith", signwith);
	}

	void sendSocialogin(String name, String email, String password, int gender, int signwith) {
		set("login/social", "name", name, "email", email, "password", password, "gender", gender, "signwith", signwith);
	}

	/**
	 * countryCode is sent under country_code, and each int goes out as its decimal text.
	 */
	void sendMobileLogin(String phone, String code, String name, int countryCode, int signwith) {
		set("login/mobile", "mobile", phone, "code", code, "name", name, "country_code", countryCode, "signwith", signwith);
	}

	void sendMobileLoginExisting(String code, String userId) {
		set("login/mobile/existing", "code", code, "user_id", userId);
	}

	void sendSignupEmail(String email, int signWith, String name, String password) {
		set("signup/email", "email", email, "signwith", signWith, "name", name, "password", password);
	}

	void getBalance() { set("balance"); }

	void resendVerificationEmail() { set("verification/email"); }

	void getRecharge(int operator, String mobile, String amount) {
		set("recharge", "operator", operator, "mobile", mobile, "amount", amount);
	}

	void getPrepaidOperator() { set("operators/prepaid"); }

	void getPostpaidOperator() { set("operators/postpaid"); }

	/**
	 * Builds the same path and parameters as the first page-based offers method above.
	 */
	void getVaviaOffers(int page) { set("offers", "page", page); }

	void getFirstPageOffer(String packages) { set("offers/first", "packages", packages); }

	void getForgotPassword(String email) { set("password/forgot", "email", email); }

	void getRedeemOffers() { set("redeem/offers"); }

	void redeemOffer(String offerId, String payout) { set("redeem", "offer_id", offerId, "payout", payout); }

	void getVaviaClickOffers(int page, String offerId) { set("offers/click", "page", page, "offer_id", offerId); }

	/**
	 * The username goes under the key name, and dob is sent as the long's decimal digits with no
	 * date formatting.
	 */
	void updateProfile(String username, String mobile, int gender, long dob, int occupation, int income, String hobbies, String city) {
		set("profile/update", "name", username, "mobile", mobile, "gender", gender, "dob", dob, "occupation", occupation,
				"income", income, "hobbies", hobbies, "city", city);
	}

	void getHistory(int page) { set("history", "page", page); }

	void getHistoryPoints(int page) { set("history/points", "page", page); }

	void sendInstalledPackages(String packages) { set("packages/installed", "packages", packages); }

	void sendUnInstalledPackages(String packages) { set("packages/uninstalled", "packages", packages); }

	void updateAppVersion(String appVersion, String objectId) {
		set("app/version", "app_version", appVersion, "object_id", objectId);
	}

	void updatePushSettings(int setting, int value) { set("push/settings", "setting", setting, "value", value); }

	void getInstalledPackages() { set("packages"); }

	/**
	 * prePost and planType are sent as pre_post and plan_type.
	 */
	void getOpFromNum(String mobile, int prePost, int planType) {
		set("operators/number", "mobile", mobile, "pre_post", prePost, "plan_type", planType);
	}

	void getDownloadHistory(int section, int page) { set("history/downloads", "section", section, "page", page); }

	void getInviteLink() { set("invite"); }

	void getInviteLabelLink() { set("invite/label"); }

	void getContestData(int contestType) { set("contest", "type", contestType); }

	void getFutureContest(int page, int contestType) { set("contest/next", "page", page, "type", contestType); }

	void getPrevContest(int page, int contestType) { set("contest/prev", "page", page, "type", contestType); }

	void getCurrentContestData(String contestId, int contestType) {
		set("contest/current", "contest_id", contestId, "type", contestType);
	}

	void getDailyBonus() { set("bonus"); }

	void getDailyBonusResult(int bonusId) { set("bonus/result", "bonus_id", bonusId); }

	void takePartInDailyBonus() { set("bonus/join"); }

	void endPartInDailyBonus() { set("bonus/end"); }

	void slotmachinestart() { set("slot/start"); }

	void slotmachineends() { set("slot/end"); }

	void sendParseStatus(String objectId) { set("parse", "object_id", objectId); }

	void sendEvents(int evtCode, String provider, String offerId, String offerName, String packageName) {
		set("event", "evt_code", evtCode, "provider", provider, "offer_id", offerId, "offer_name", offerName,
				"package_name", packageName);
	}

	void sendMATVaviaEvents(String event) { set("event/mat", "event", event); }

	void getGameCount() { set("game/count"); }

	void getGameStatus() { set("game/status"); }

	/**
	 * The three cards go under card1, card2 and card3, in argument order.
	 */
	void submitBidAmount(int cardA, int cardB, int cardC) { set("game/bid", "card1", cardA, "card2", cardB, "card3", cardC); }

	void getSlotMachineInfo() { set("slot"); }

	void retriveProfile() { set("profile"); }

	/**
	 * The profile variant uses path profile/code, while requestRegVerificationCode below sends the
	 * same mobile key to path code.
	 */
	void requestProfileVerificationCode(String phone) { set("profile/code", "mobile", phone); }

	void requestRegVerificationCode(String phone) { set("code", "mobile", phone); }

	void verifyCode(String code) { set("profile/verify", "code", code); }

	void gettictacschedule() { set("tictactoe"); }

	void playtictactoe() { set("tictactoe/play"); }

	void sendresults(int result) { set("tictactoe/result", "result", result); }

	void getDailyLeaders(int page) { set("leaders/daily", "page", page); }

	void getWeeklyLeaders(int page) { set("leaders/weekly", "page", page); }

	void getMonthlyLeaders(int page) { set("leaders/monthly", "page", page); }

	void getRedeemofferscnt() { set("redeem/count"); }

	void getDailybonusIsparticipeted() { set("bonus/status"); }

	/**
	 * The connection type is sent as its int value under the key type.
	 */
	void sendNetworkConnectivityChange(int type) { set("network", "type", type); }
}
