/*
 * WebView client that shows a progress dialog while a URL loads, then hands off. Market links go
 * to the store, disabled offers get a toast, and on errors or a finished page with no forward
 * history the fallback URL opens in an external browser. The isredirected flag stops
 * onPageFinished and the dialog after the first hand-off. shouldFinish decides whether the host
 * activity closes before the next activity starts.
 */
package com.zenvovik.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MyWebViewClient extends WebViewClient {
	private static final String TAG = MyWebViewClient.class.getSimpleName();

	/**
	 * Set on every hand-off; onPageFinished and onLoadResource check it, but the two error
	 * callbacks do not, so they can open the fallback again.
	 */
	boolean isredirected = false;
    boolean shouldFinish = false;
    Activity mActivity;
    ProgressDialog dialog;
    /**
     * The fallback URL that startBrowser opens outside the WebView.
     */
    private String original_url = "";

    public MyWebViewClient(Activity activity, boolean shouldFinish, String urlToOpenOnError){
    	mActivity = activity;
        this.shouldFinish = shouldFinish;
        original_url = urlToOpenOnError;
    }
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		Log.i("ZenvoVik_", "onLoadResource url == "+url);
		try{
			if(!isredirected){
				// The null check keeps a single dialog across a page's many resource loads. Every
				// dismissDialog call is followed by setting isredirected, so no new dialog appears
				// after a dismissal.
				if(dialog == null) {
					dialog = new ProgressDialog(mActivity);
					dialog.setMessage("Loading...");
					dialog.show();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Log.i("ZenvoVik_", "onPageStarted url == "+url);
	}

	@Override
	 public void onPageFinished(WebView view, String url) {
	  super.onPageFinished(view, url);
      Log.i("ZenvoVik_", "onPageFinished url == "+view.canGoForward()+"=="+url);

	  if(isredirected)
		  return ;

	  // A URL containing "offer_disabled" ends the flow with a toast only; the activity is not
	  // finished and no browser opens.
	  if(url.contains("offer_disabled")){

          dismissDialog();

          isredirected = true;
          Toast.makeText(mActivity, "Sorry! Offer is disabled.", Toast.LENGTH_LONG).show();
          return ;
      }

      // Store links are opened with ACTION_VIEW so the system resolves them, rather than leaving
      // them in the WebView.
      if(url.startsWith("market://") || url.contains("play.google.com")){

          dismissDialog();

          isredirected = true;
          try{
              if (shouldFinish) {
                  mActivity.finish();
              }
              Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              mActivity.startActivity(marketIntent);

          }catch(Exception e){
              e.printStackTrace();
          }
          return ;
      }


	  // Any other finished page with no forward history triggers the fallback to the original URL.
	  if(!view.canGoForward()){
          dismissDialog();
          isredirected = true;
          Log.e("ZenvoVik_", "onPageFinished canGoForward = "+view.canGoForward());
          startBrowser(original_url);
	  }
	 }

	@Override
	public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		super.onReceivedClientCertRequest(view, request);
		Log.i("ZenvoVik_", "onReceivedClientCertRequest == "+request);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Log.e("ZenvoVik_", "onReceivedError == errorCode["+errorCode+"] description["+description+"] failingUrl["+failingUrl+"]");

        dismissDialog();
        isredirected = true;
        startBrowser(original_url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The default WebViewClient behaviour cancels the load on an SSL error, and the fallback
		// URL then opens in the browser.
		super.onReceivedSslError(view, handler, error);
		Log.e("ZenvoVik_", "onReceivedSslError == error["+error.toString()+"]");
        dismissDialog();
        isredirected = true;
        startBrowser(original_url);
	}

	void dismissDialog(){
		// After the guarded dismiss, the field is cleared, so repeat calls do nothing.
		if(dialog != null && dialog.isShowing()){
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}

	/**
	 * The activity is finished before the launch is tried, so with shouldFinish it closes even
	 * when the URL cannot be opened and the exception is only logged.
	 */
	void startBrowser(String url){
        if (shouldFinish) {
            mActivity.finish();
        }
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
