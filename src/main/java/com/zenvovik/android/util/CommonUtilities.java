/*
 * Static helpers shared by the UI screens: action-bar setup, screen-size and gender mapping,
 * location and version lookup, account picking, email checks, keyboard hiding, Base64 text
 * decoding, background image loading and a WebView overlay. Most helpers catch every exception,
 * print its stack trace and return a fallback (null, "", or the input) instead of throwing.
 * displayThumb is the only one that does work on a new thread, and it hands its result back
 * through the view's UI queue.
 */
package com.zenvovik.android.util;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtilities {

	public static void setActionbar(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits and compares them, so both LARGE and XLARGE screens count as
		// tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void setHasEmbeddedTabs(ActionBar actionBar, boolean hasEmbeddedTabs) {
		try {
			Object bar = actionBar;
			// Looks for a field of the framework ActionBar type inside the support class. If one
			// is found, that object is used; otherwise bar stays as the support bar. If several
			// fields match, the last one wins.
			for (Field field : ActionBar.class.getDeclaredFields()) {
				if (field.getType() == android.app.ActionBar.class) {
					field.setAccessible(true);
					bar = field.get(actionBar);
				}
			}
			// Walks up the class hierarchy and invokes the first setHasEmbeddedTabs(boolean) it
			// finds. If no class declares it, nothing happens.
			for (Class<?> c = bar.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Method method = c.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
					method.setAccessible(true);
					method.invoke(bar, hasEmbeddedTabs);
					return;
				} catch (NoSuchMethodException ignore) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Location getCurrentLocation(Context context) {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked, and the newest last-known fix by time wins. The
			// result is null if no provider has a fix or if any call throws.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return best;
	}

	public static String getVersion(Context context) {
		try {
			// Returns "" when the package info cannot be read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void startAccountChooser(Activity activity) {
		try {
			// Limits the picker to "com.google" accounts and uses request code 1, so the result
			// arrives in the activity's onActivityResult.
			activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
					new String[] { "com.google" }, false, null, null, null, null), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isValidEmail(String email) {
		// Null or empty input returns false before the pattern is tried.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static void hideSoftkeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard tied to the window of the given view.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static String getBase64DecodedString(String encoded) {
		try {
			// Decodes the Base64 and reads the bytes as UTF-8. If decoding throws, the original
			// string is returned unchanged.
			return new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encoded;
	}

	public static void displayThumb(Context context, final String url, final ImageView imageView) {
		// An empty url or a missing view makes this a no-op.
		if (TextUtils.isEmpty(url) || imageView == null) {
			return;
		}
		// Each call starts its own thread and downloads again; nothing is cached.
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						// The decoded bitmap is posted to the view's UI thread; if decoding gives
						// null, the view keeps its current image.
						imageView.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The connection is released in finally, whether the download succeeded or
					// failed.
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	public static void startBrowser(String url, int addParams, boolean show, Activity activity, boolean finishActivity) {
		// Each call adds another full-size WebView on top of the activity's content. When show is
		// false it is GONE but still loads the url.
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient(activity, finishActivity, url));
		webView.setVisibility(show ? View.VISIBLE : View.GONE);
		activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	public static int getGender(int gender) {
		// Only 0 and 1 pass through; every other value maps to -1.
		return (gender == 0 || gender == 1) ? gender : -1;
	}

	public static int getGender(String gender) {
		// Matching ignores case: "MALE" gives 0, "Female" gives 1, and null or anything else gives
		// -1.
		if ("male".equalsIgnoreCase(gender)) {
			return 0;
		} else if ("female".equalsIgnoreCase(gender)) {
			return 1;
		}
		return -1;
	}
}
