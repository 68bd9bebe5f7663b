package com.zenvovik.android.network;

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

// Sends a Request to the ZenvoVik server (code 100: the Fyber offer feed) and parses the answer.
class HttpSender {

	Response handleRequestData(int code, Request request) {
		Response response = new Response();
		Context context = MainApplication.applicationContext;
		PrefHelper pref = new PrefHelper(context);
		String base = code == 100 ? pref.getString("fyber_url", context.getString(R.string.fyber_url))
				: pref.getString("server_url", context.getString(R.string.server_url));
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder("uid=").append(URLEncoder.encode(pref.getString("uid", ""), "UTF-8"))
					.append("&authtoken=").append(URLEncoder.encode(pref.getString("authtoken", ""), "UTF-8"));
			for (Map.Entry<String, String> e : request.params.entrySet())
				query.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			conn = (HttpURLConnection) new URL(base + request.path + (code == 100 ? "?" + query : "")).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (code != 100) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			response.httpMessage = conn.getResponseMessage();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			response.httpStatus = status;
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
}
