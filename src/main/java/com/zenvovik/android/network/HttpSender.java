/*
 * Turns one Request into an HTTP exchange and returns a Response that carries any failure as a
 * field rather than an exception. handleRequestData picks a base URL from preferences and puts the
 * stored uid and authtoken ahead of the request's params. For GET_FYBER_OFFERS it puts the query
 * in the URL; every other code posts it as a form body. Request_Code holds the integer codes that
 * pick the URL, feed the parser and tag each worker thread's Message.
 */
package com.zenvovik.android.network;

import static com.zenvovik.android.network.HttpSender.Request_Code.*;

import android.content.Context;

import com.zenvovik.android.R;
import com.zenvovik.android.ui.MainApplication;
import com.zenvovik.android.util.PrefHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

// Sends a Request to the ZenvoVik server (GET_FYBER_OFFERS: the Fyber offer feed) and parses the answer.
public class HttpSender {

	/**
	 * Call only off the main thread, since it does blocking network I/O. It always returns the
	 * Response it created; IOException and JSONException are caught and stored as errorMessage.
	 */
	Response handleRequestData(int code, Request request) {
		Response response = new Response();
		Context context = MainApplication.applicationContext;
		PrefHelper pref = new PrefHelper(context);
		// A stored "server_url" or "fyber_url" preference overrides the built-in string resource.
		// GET_FYBER_OFFERS is the only code that reads "fyber_url".
		String base = code == GET_FYBER_OFFERS ? pref.getString("fyber_url", context.getString(R.string.fyber_url))
				: pref.getString("server_url", context.getString(R.string.server_url));
		HttpURLConnection conn = null;
		try {
			// uid and authtoken lead every query and are URL-encoded as UTF-8, e.g. a uid of "a b"
			// is sent as "uid=a+b".
			StringBuilder query = new StringBuilder("uid=").append(URLEncoder.encode(pref.getString("uid", ""), "UTF-8"))
					.append("&authtoken=").append(URLEncoder.encode(pref.getString("authtoken", ""), "UTF-8"));
			// Only values are encoded, so keys must already be URL-safe. For example, params
			// {page=2} append "&page=2", in the map's iteration order.
			for (Map.Entry<String, String> e : request.params.entrySet())
				query.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			// request.path is appended to the base as is. Only GET_FYBER_OFFERS adds "?" plus the
			// query, and with no output set that request goes out as a GET.
			conn = (HttpURLConnection) new URL(base + request.path + (code == GET_FYBER_OFFERS ? "?" + query : "")).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Setting doOutput and writing the body makes HttpURLConnection send a POST. The
			// stream is closed before getResponseCode, so the full body has been written.
			if (code != GET_FYBER_OFFERS) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			response.httpMessage = conn.getResponseMessage();
			// For status 400 and above the body comes from getErrorStream, which may be null; the
			// read loop checks for that.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			// httpStatus is stored only after the body has been read, so a read failure leaves it
			// at its default while httpMessage is already set.
			response.httpStatus = status;
			// Only 200 is parsed. Any other status, e.g. 201 or 404, returns status and message
			// but no parsed data.
			if (status == HttpURLConnection.HTTP_OK)
				new JsonHelper().parseJSONResponse(code, body.toString("UTF-8"), response);
		} catch (IOException e) {
			response.errorMessage = "Unable to connect, Please check internet connectivity and try again.";
		} catch (JSONException e) {
			response.errorMessage = "Unexpected answer from the server, Please try again.";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return response;
	}

	/**
	 * Every value here is distinct, though they are not in numeric order. A new code needs an
	 * unused number, because it serves both as the Message.what tag and as the code passed to the
	 * parser.
	 */
	public interface Request_Code {
		public static final int SEND_SIGNIN_EMAILLINK = 103;
		public static final int SEND_SIGNUP_EMAILLINK = 104;
		public static final int SEND_SIGNIN_SOCIALLLINK = 105;
		public static final int GET_BALANCE = 106;
		public static final int GET_VAVIA_OFFERS = 108;
		public static final int GET_RECHARGE = 109;
		public static final int GET_PREPAID = 110;
		public static final int GET_POSTPAID = 111;
		public static final int UPDATE_PROFILE = 107;
		public static final int GET_HISTORY = 112;
		public static final int RESEND_VERIFICATION_EMAIL = 113;
		public static final int SEND_INSTALLED_PACKAGES = 114;
		public static final int GET_INSTALLED_PACKAGES = 115;
		public static final int GET_INVITE_LINK = 116;
		public static final int GET_OP_FROM_NUM = 117;
		public static final int SEND_PARSE_STATUS = 118;
		public static final int SEND_EVENT_TO_VAVIA = 119;
		public static final int SEND_APP_VERSION = 120;
		public static final int GET_APP_DOWNLOAD_HISTORY = 121;
		public static final int UPDATE_PUSH_SETTINGS = 122;
		public static final int GET_CONTEST_DATA = 123;
		public static final int GET_CURRENT_CONTEST_DATA = 124;
		public static final int GET_FUTURE_CONTEST = 125;
		public static final int GET_PREV_CONTEST = 126;
		public static final int GET_INVITE_LABLE_LINK = 127;
		public static final int GET_GAME_COUNT = 128;
		public static final int GET_VAVIA_CLICK_OFFERS = 129;
		public static final int GET_CARD_GAME_STATUS = 130;
		public static final int SEND_BID_AMOUNT = 131;
		public static final int GET_DAILY_BONUS = 132;
		public static final int TAKE_PART_IN_DAILY_BONUS = 133;
		public static final int END_PART_IN_DAILY_BONUS = 134;
		public static final int SEND_UNINSTALLED_PACKAGES = 135;
		public static final int GET_REDDEM_OFFERS = 136;
		public static final int REDDEM_OFFER = 137;
		public static final int GET_FIRST_PAGE_OFFER = 138;
		public static final int GET_HISTORY_POINTS = 139;
		public static final int GET_SLOT_MACHINE = 140;
		public static final int GET_SLOT_MACHINE_START = 141;
		public static final int GET_SLOT_MACHINE_END = 142;
		public static final int SEND_FLIP_CODE = 143;
		public static final int RETRIVE_PROFILE = 144;
		public static final int PROFILE_VERIFICATION_CODE = 145;
		public static final int VERIFY_CODE = 146;
		public static final int GET_TICTACTOE_SCHEDULE = 147;
		public static final int PLAY_TIC_TAC_TOE = 148;
		public static final int SEND_TICTACTOE_RESULTS = 149;
		public static final int GET_DAILY_LEADERS = 150;
		public static final int GET_WEEKLY_LEADERS = 151;
		public static final int GET_MONTHLY_LEADERS = 152;
		public static final int GET_REDEEM_OFFER_CNT = 153;
		public static final int GET_FORGOT_PASSWORD = 156;
		public static final int GET_DAILY_BONUS_RESULT = 157;
		public static final int REGISTRATION_VERIFICATION_CODE = 158;
		public static final int GET_DAILY_BONUS_IS_PARTICIPATED = 154;
		public static final int SEND_NETWORK_CHANGES = 155;
		public static final int SEND_MAT_EVENT = 159;
		public static final int SEND_LOGIN_MOBILE = 160;
		public static final int SEND_LOGIN_MOBILE_EXISTING = 161;
		public static final int GET_FYBER_OFFERS = 100;
	}
}
