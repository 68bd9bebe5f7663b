/*
 * Lists the stored messages and, when one is tapped, opens a dialog to act on it or delete it.
 * onCreate copies every row from DBAdapter.getMessages into messagesArrayList. The adapter, the
 * click handler and deleteItem all share that one list, so a list position indexes straight into
 * it. The message type decides whether a "Go to" entry appears and which screen it opens, and most
 * of those actions finish this activity. A delete goes to the database first, and the row leaves
 * the list only afterwards.
 */
package com.zenvovik.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovik.android.R;
import com.zenvovik.android.util.CommonUtilities;
import com.zenvovik.android.util.DBAdapter;
import com.zenvovik.android.util.DataBaseConstant;
import com.zenvovik.android.util.MessageVO;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class MessagesActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private final String TAG = "ZenvoVik_"+MessagesActivity.class.getSimpleName();

	private MessagesListAdapter messagesAdapter;
	/**
	 * Backing list for the rows. The adapter keeps this same instance, so removing an item here
	 * and calling notifyDataSetChanged updates the screen.
	 */
	ArrayList<MessageVO> messagesArrayList = new ArrayList<>();
	ListView listview;
	TextView tvNoMessages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_full);

		if (getSupportActionBar() != null) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Messages are read once here; after this the list changes only through deleteItem.
		DBAdapter db = new DBAdapter(this);
		Cursor cursor = db.getMessages();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				MessageVO message = new MessageVO();
				message.set_id(cursor.getInt(cursor.getColumnIndex(DataBaseConstant.MESSAGE_ID)));
				message.setType(cursor.getString(cursor.getColumnIndex(DataBaseConstant.MESSAGE_TYPE)));
				message.setTitle(cursor.getString(cursor.getColumnIndex(DataBaseConstant.MESSAGE_TITLE)));
				message.setMessage(cursor.getString(cursor.getColumnIndex(DataBaseConstant.MESSAGE_MESSAGE)));
				message.setButton1(cursor.getString(cursor.getColumnIndex(DataBaseConstant.MESSAGE_BUTTON1)));
				message.setButton2(cursor.getString(cursor.getColumnIndex(DataBaseConstant.MESSAGE_BUTTON2)));
				message.setLink(cursor.getString(cursor.getColumnIndex(DataBaseConstant.MESSAGE_LINK)));
				message.setDatetime(cursor.getLong(cursor.getColumnIndex(DataBaseConstant.MESSAGE_DATETIME)));
				message.setAddParams(cursor.getInt(cursor.getColumnIndex(DataBaseConstant.MESSAGE_ADD_PARAMS)));
				messagesArrayList.add(message);
			}
		}
		// The cursor and database are closed as soon as the rows are copied into MessageVO
		// objects, and nothing below reads the cursor again.
		if (cursor != null)
			cursor.close();
		db.close();
		
		tvNoMessages = (TextView) findViewById(R.id.tvNoMessages);
		listview = (ListView) findViewById(R.id.lvMessageFull);
		listview.setOnItemClickListener(this);

		// The adapter is created only when there is at least one message. With none,
		// messagesAdapter stays null and there are no rows to click, so deleteItem cannot run.
		if (messagesArrayList.size() > 0) {
			messagesAdapter = new MessagesListAdapter(messagesArrayList, this);
			listview.setAdapter(messagesAdapter);
			tvNoMessages.setVisibility(View.GONE);
		} else {
			tvNoMessages.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow enabled in onCreate closes this screen.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking is paired: activityStart here and activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position indexes messagesArrayList directly because the adapter is backed by that
		// same list.
		showContextMenu(messagesArrayList.get(position), position);
	}

	/**
	 * Plain messages get a two-entry menu (delete, cancel). The listed types get three entries,
	 * with a leading "Go to" action whose label depends on the type: for example, wallet_history
	 * shows "Go to wallet history".
	 */
	public void showContextMenu(final MessageVO message, final int position) {
		final CharSequence[] items;
		final CharSequence[] items1 = { "Delete message", "Cancel" };
		
		// Both "compaign" and "campaign" are matched; those two, tracking, invite and share_offer
		// keep the default "Go to offer" label.
		if (message.getType().equalsIgnoreCase("compaign") ||
				message.getType().equalsIgnoreCase("campaign") ||
				message.getType().equalsIgnoreCase("tracking") ||
				message.getType().equalsIgnoreCase("invite") ||
				message.getType().equalsIgnoreCase("share_offer") ||
				message.getType().equalsIgnoreCase("wallet_history") || 
				message.getType().equalsIgnoreCase("download_history") ||
				message.getType().equalsIgnoreCase("current_contest") ||
				message.getType().equalsIgnoreCase("prev_contest") ||
				message.getType().equalsIgnoreCase("next_contest")) {
			items = new CharSequence[] { "Go to offer", "Delete message", "Cancel" };

			if (message.getType().equalsIgnoreCase("wallet_history")) {
				items[0] = "Go to wallet history";
				
			} else if (message.getType().equalsIgnoreCase("download_history")) {
				items[0] = "Go to download history";
				
			} else if (message.getType().equalsIgnoreCase("current_contest") || 
					message.getType().equalsIgnoreCase("prev_contest") || 
					message.getType().equalsIgnoreCase("next_contest")) {
				items[0] = "Go to contest";
			}
		} else {
			items = items1;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(MessagesActivity.this);
		builder.setTitle("What would you like to do ?");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The array length tells which menu is showing, so the same index means different
				// things. With 2 items, index 0 deletes. With 3 items, index 0 is the "Go to"
				// action and index 1 deletes.
				switch (items.length) {
				case 2:
					switch (item) {
					case 0:
						dialog.dismiss();
						deleteItem(message, position);
						return;

					case 1:
						dialog.dismiss();
						return;
					}
					return;

				case 3:
					switch (item) {
					case 0:
						dialog.dismiss();
						if (message.getType().equalsIgnoreCase("campaign") ||
							message.getType().equalsIgnoreCase("compaign") ||
							message.getType().equalsIgnoreCase("tracking")) {
							// Campaign and tracking messages open their link through startBrowser
							// along with the stored add-params value; unlike the other branches,
							// this one does not finish the activity.
							CommonUtilities.startBrowser(message.getLink(), message.getAddParams(), false, MessagesActivity.this, false);
						} else if (message.getType().equalsIgnoreCase("share_offer")) {
							// The share screen gets the message fields under its own keys: button2
							// is sent as the teaser and button1 as the offer image URI.
							Intent intent = new Intent(MessagesActivity.this, ShareActivity.class);
							intent.putExtra("title", message.getTitle());
							intent.putExtra("teaser", message.getButton2());
							intent.putExtra("message", message.getMessage());
							intent.putExtra("offer_link", message.getLink());
							intent.putExtra("offer_image_uri", message.getButton1());
							intent.putExtra("add_params", message.getAddParams());
							startActivity(intent);
							finish();
						
						} else if (message.getType().equalsIgnoreCase("invite")) {
							// An invite hands RESULT_OK back to the activity that started this
							// one, then closes.
							setResult(RESULT_OK);
							finish();
							
						} else if (message.getType().equalsIgnoreCase("wallet_history")) {
							Intent intent = new Intent(MessagesActivity.this, WalletHistory.class);
							startActivity(intent);
							finish();
							
						} else if (message.getType().equalsIgnoreCase("download_history")) {
							
							Intent intent = new Intent(MessagesActivity.this, AppDownloadHistoryActivity.class);
							startActivity(intent);
							finish();
							
						} else if (message.getType().equalsIgnoreCase("current_contest")) {
							// The contest screen gets a page index: prev_contest sends 0,
							// current_contest 1 and next_contest 2, each with type 0.
							Intent intent = new Intent(MessagesActivity.this, ContestPagerActivity.class);
							intent.putExtra("position", 1);
							intent.putExtra("type", 0);
							startActivity(intent);
							finish();
							
						} else if (message.getType().equalsIgnoreCase("prev_contest")) {
							Intent intent = new Intent(MessagesActivity.this, ContestPagerActivity.class);
							intent.putExtra("position", 0);
							intent.putExtra("type", 0);
							startActivity(intent);
							finish();
							
						} else if (message.getType().equalsIgnoreCase("next_contest")) {
							Intent intent = new Intent(MessagesActivity.this, ContestPagerActivity.class);
							intent.putExtra("position", 2);
							intent.putExtra("type", 0);
							startActivity(intent);
							finish();
						}
						return;
	
					case 1:
						dialog.dismiss();
						deleteItem(message, position);
						return;
	
					case 2:
						dialog.dismiss();
						return;
					}
					return;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Deletes by message id in the database and removes the row at the given position only if at
	 * least one row was deleted. A zero-row delete leaves the list and the screen unchanged.
	 */
	final void deleteItem(MessageVO message, int position) {
		boolean deleted = false;
		DBAdapter dbAdapter = new DBAdapter(this);
		int deletedRows = dbAdapter.deleteMessage(message.get_id());
		dbAdapter.close();
		if (deletedRows > 0) {
			deleted = true;
		}

		if (deleted) {
			messagesArrayList.remove(position);
			messagesAdapter.notifyDataSetChanged();
			// When the last message is removed, the empty-state text reappears over the now empty
			// list.
			if (messagesArrayList.size() <= 0) {
				tvNoMessages.setVisibility(View.VISIBLE);
			}
		}
	}
}
