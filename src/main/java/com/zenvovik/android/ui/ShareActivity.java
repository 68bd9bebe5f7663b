/*
 * Shows a share offer passed in through intent extras: title, teaser, message, image and link. The
 * user can open the offer link in a browser, or share the teaser and link as plain text through
 * the system chooser. Analytics tracking starts and stops with the activity's visible lifetime,
 * and the up button finishes the activity.
 */
package com.zenvovik.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.util.CommonUtilities;
import com.google.analytics.tracking.android.EasyTracker;

// A "share" offer: the user earns by sharing the offer's link with friends
public class ShareActivity extends ActionBarActivity implements View.OnClickListener {
	/**
	 * These are read from the launching intent in onCreate and used later by onClick, so they are
	 * null when those extras were absent.
	 */
	String title, teaser, link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		teaser = intent.getStringExtra("teaser");
		link = intent.getStringExtra("offer_link");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(title);
		}
		((TextView) findViewById(R.id.share_teaser)).setText(teaser);
		((TextView) findViewById(R.id.share_message)).setText(intent.getStringExtra("message"));
		CommonUtilities.displayThumb(this, intent.getStringExtra("offer_image_uri"), (ImageView) findViewById(R.id.share_image));
		findViewById(R.id.share_button).setOnClickListener(this);
		findViewById(R.id.share_open).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Only share_open and share_button get this listener, so every click that is not
		// share_open is handled as the share button.
		if (v.getId() == R.id.share_open) {
			// add_params defaults to 0 when the intent has no such extra.
			CommonUtilities.startBrowser(link, getIntent().getIntExtra("add_params", 0), true, this, false);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, teaser + " " + link);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, "Share with"));
	}
}
