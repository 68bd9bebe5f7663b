/*
 * Robolectric tests that drive the app's push, messages, invite, terms and feedback screens
 * against a locally started app server and a second local server. setUp starts both servers,
 * points the stored preferences at them and signs up a fresh user over HTTP, so every test begins
 * with a valid uid and authtoken. Pushes are fed straight to PushReceiver.onReceive. Asynchronous
 * screen updates are awaited by idling the main looper and sleeping in bounded loops of 100 rounds
 * of 50 ms. tearDown stops both servers.
 */
package com.zenvovik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.freshdesk.mobihelp.Mobihelp;
import com.obrorio.server.ObrorioServer;
import com.zenvovik.android.R;
import com.zenvovik.android.util.DBAdapter;
import com.zenvovik.android.util.MessageVO;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.android.util.PushReceiver;
import com.zenvovik.server.ZenvoVikServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesInviteJobsTest {
    ZenvoVikServer server;
    ObrorioServer obrorio;
    Context context;
    PrefHelper pref;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own servers, so wallet and message state from one test never reaches
        // the next.
        server = ZenvoVikServer.start();
        obrorio = new ObrorioServer();
        obrorio.start(0);
        context = RuntimeEnvironment.getApplication();
        pref = new PrefHelper(context);
        pref.setString("server_url", server.baseUrl());
        pref.setString("obrorio_url", obrorio.getUrl());
        // The signup reply carries the new uid in value1 and the authtoken in value2; the screens
        // under test read both from preferences.
        JSONObject user = post("signup/email", "email=push@example.com&password=secret1&name=Asha");
        pref.setString("uid", user.getString("value1"));
        pref.setString("authtoken", user.getString("value2"));
    }

    @After
    public void tearDown() {
        server.stop();
        obrorio.stop();
    }

    @Test
    public void pushStoresNotifiesRefreshesBalanceAndOpensItsScreenUnregisteredPushDropped() throws Exception {
        ShadowNotificationManager notes = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The user is not yet registered here, so this push must raise no notification; the
        // stored-message count checked later shows it is not stored either.
        push("{\"alert\":{\"status\":\"balance\",\"title\":\"Credited\",\"message\":\"Rs. 5 added\"}}");
        assertEquals(0, notes.size());

        pref.setRegister(true);
        // Building BaseActivity sets the static balanceView that waitForBalance polls.
        Robolectric.buildActivity(BaseActivity.class).setup();
        // Event code 1 with offer o1 credits the wallet on the server, so the balance push that
        // follows leads to a refreshed balance of 5.
        post("event", "uid=" + pref.getString("uid", "") + "&authtoken=" + pref.getString("authtoken", "") + "&evt_code=1&offer_id=o1");
        push("{\"alert\":{\"status\":\"balance\",\"title\":\"Credited\",\"message\":\"Rs. 5 added\"}}");
        // A share_offer push whose teaser and hires fields must reach ShareActivity when its
        // notification or stored message is opened.
        push("{\"status\":\"share_offer\",\"title\":\"Cab Rides\",\"message\":\"Share it\",\"teaser\":\"Ride free\","
                + "\"link\":\"http://o.example/3\",\"hires\":\"http://img.example/3.png\",\"wifi\":1}");
        waitForBalance("` 5");
        List<Notification> shown = notes.getAllNotifications();
        // Two notifications: one for the balance push and one for the share offer, none for the
        // push sent while unregistered.
        assertEquals(2, shown.size());
        // Fires only the content intent of the notification titled "Cab Rides", which is the share
        // offer.
        for (Notification n : shown) if ("Cab Rides".equals(n.extras.getString(Notification.EXTRA_TITLE))) n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), open.getComponent().getClassName());
        // The content intent opens BaseActivity; only after that activity is set up does it start
        // ShareActivity, which is why waitForStart polls.
        BaseActivity opened = Robolectric.buildActivity(BaseActivity.class, open).setup().get();
        Intent share = waitForStart(opened);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Ride free", share.getStringExtra("teaser"));
        // The push's hires field arrives as the offer_image_uri extra.
        assertEquals("http://img.example/3.png", share.getStringExtra("offer_image_uri"));

        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lvMessageFull);
        // Three pushes were sent but only the two received while registered were stored.
        assertEquals(2, list.getCount());
        // Row 0 is the newest message, the share offer. Choosing dialog item 0 reopens
        // ShareActivity with the same extras as the notification did.
        choose(list, 0, 0);
        Intent again = shadowOf(messages).getNextStartedActivity();
        assertEquals("http://img.example/3.png", again.getStringExtra("offer_image_uri"));
        assertEquals("Ride free", again.getStringExtra("teaser"));
    }

    @Test
    public void messagesListNewestFirstRoutesEachTypeAndDeletesToEmptyState() throws Exception {
        MessagesActivity empty = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        // With no stored messages the empty-state text is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoMessages).getVisibility());
        assertEquals("No messages yet", text(empty, R.id.tvNoMessages));

        DBAdapter db = new DBAdapter(context);
        // Rows are written straight into the database in the order balance, next_contest, invite;
        // the list shows them newest first.
        db.insertMessage("balance", "Credited", "Rs. 5 added", "", "", "", 0);
        db.insertMessage("next_contest", "Next contest", "Starts at 11", "", "", "", 0);
        db.insertMessage("invite", "Invite", "Invite friends", "", "", "", 0);
        db.close();
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lvMessageFull);
        assertEquals(View.GONE, messages.findViewById(R.id.tvNoMessages).getVisibility());
        // Newest first, so row 0 is Invite, row 1 Next contest and row 2 Credited.
        assertEquals("Invite", ((MessageVO) list.getItemAtPosition(0)).getTitle());

        // Opening the invite message finishes the screen with RESULT_OK instead of starting
        // another activity.
        choose(list, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(messages).getResultCode());
        assertTrue(messages.isFinishing());
        // A new screen instance is needed because the previous one is finishing.
        messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        list = (ListView) messages.findViewById(R.id.lvMessageFull);
        choose(list, 1, 0);
        Intent contest = shadowOf(messages).getNextStartedActivity();
        assertEquals(ContestPagerActivity.class.getName(), contest.getComponent().getClassName());
        // The next_contest message opens the contest pager at position 2.
        assertEquals(2, contest.getIntExtra("position", -1));

        messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        list = (ListView) messages.findViewById(R.id.lvMessageFull);
        // Dialog item 1 on the balance row leaves the count at 3. The next three choices together
        // remove all three rows.
        choose(list, 2, 1);
        assertEquals(3, list.getCount());
        choose(list, 2, 0);
        choose(list, 1, 1);
        choose(list, 0, 1);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tvNoMessages).getVisibility());
        // A freshly built screen also loads no messages, so the deletes reached the database and
        // not just the adapter.
        assertTrue(Robolectric.buildActivity(MessagesActivity.class).setup().get().messagesArrayList.isEmpty());
    }

    @Test
    public void inviteTabSharesServerTextsTermsPageOpensFeedbackShowsUnreadCount() throws Exception {
        pref.setRegister(true);
        // Resets the unread feedback count so the drawer starts without one.
        Mobihelp.setUnreadCount(0);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity base = controller.get();
        // The drawer fragment's root view holds the drawer ListView as its first child.
        ListView drawer = (ListView) ((ViewGroup) base.mNavigationDrawerFragment.getView()).getChildAt(0);
        // Drawer row 2 opens the invite tab, whose share text is then fetched from the server.
        shadowOf(drawer).performItemClick(2);
        // Polls up to 100 times at 50 ms until the server's share text replaces the default.
        for (int i = 0; i < 100 && !"Invite and earn Rs.2".equals(text(base, R.id.tvShare)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Invite and earn Rs.2", text(base, R.id.tvShare));
        // The invite text expected from the server ends in a link built from "ZV" and the user's
        // uid.
        String invite = "Get free recharges with ZenvoVik: http://zenvovik.example/i/ZV" + pref.getString("uid", "");
        base.findViewById(R.id.Sharebutton).performClick();
        Intent chooser = shadowOf(base).getNextStartedActivity();
        // The share button starts a chooser, so the text sits on the intent wrapped in
        // EXTRA_INTENT.
        assertEquals(invite, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        base.findViewById(R.id.Sharebuttonwhatsapp).performClick();
        Intent whatsapp = shadowOf(base).getNextStartedActivity();
        // The WhatsApp button addresses the share intent to the com.whatsapp package directly,
        // with no chooser.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(invite, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(base).clickMenuItem(R.id.action_terms);
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, shadowOf(base).getNextStartedActivity()).setup().get();
        // TermsActivity uses a WebView as its content view, and it is the first child of the
        // content frame.
        WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://portal.example/terms", shadowOf(page).getLastLoadedUrl());

        Mobihelp.setUnreadCount(3);
        // The unread count is read again on resume, so a pause and resume cycle picks up the new
        // value of 3.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Asks the adapter for a fresh row 1 view, the feedback row, so its unread badge reflects
        // the current count.
        View feedback = drawer.getAdapter().getView(1, null, drawer);
        assertEquals("3", ((TextView) feedback.findViewById(R.id.unread)).getText().toString());
        int shown = Mobihelp.feedbackShown;
        shadowOf(drawer).performItemClick(1);
        // Clicking the feedback row opens the feedback screen exactly once.
        assertEquals(shown + 1, Mobihelp.feedbackShown);
    }

    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null when the view is absent, for example before a fragment's layout is
        // attached.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Clicks a list row, then picks an item in the alert dialog that the row click shows. Row and
     * item are both zero-based.
     */
    static void choose(ListView list, int row, int item) {
        shadowOf(list).performItemClick(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    void push(String data) {
        // The push payload goes in the extra keyed by PushReceiver.PARSE_EXTRA_DATA_KEY. The
        // receiver is called directly, so no broadcast registration is involved.
        Intent intent = new Intent("com.parse.push.intent.RECEIVE").putExtra(PushReceiver.PARSE_EXTRA_DATA_KEY, data);
        new PushReceiver().onReceive(context, intent);
    }

    static void waitForBalance(String balance) throws InterruptedException {
        // Waits for both the static balanceView to exist and its text to match. The loop gives up
        // after about 5 seconds, and the assertion then reports the actual text.
        for (int i = 0; i < 100 && (BaseActivity.balanceView == null
                || !balance.equals(BaseActivity.balanceView.getText().toString())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(balance, BaseActivity.balanceView.getText().toString());
    }

    static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent next = null;
        // Idles the looper before each check so posted work can start the activity. Returns null
        // if nothing started within about 5 seconds.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        return next;
    }

    JSONObject post(String path, String body) throws Exception {
        // The path is appended directly to baseUrl, so paths are given without a leading slash.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        // A Scanner with the \A delimiter reads the whole response as one token, which is parsed
        // as a JSON object.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void inviteSharedBeforeTheLinkArrivesAddsNoNull() throws Exception {
        pref.setRegister(true);
        // Binding to port 0 gets a free port, and closing the socket at once leaves a port where
        // requests to the server fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        pref.setString("server_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Opens the invite tab while its server request can only fail, so no invite link ever
        // arrives.
        shadowOf((ListView) ((ViewGroup) base.mNavigationDrawerFragment.getView()).getChildAt(0)).performItemClick(2);
        base.findViewById(R.id.Sharebutton).performClick();
        Intent chooser = shadowOf(base).getNextStartedActivity();
        // With no link, sharing uses the fixed default sentence unchanged, with nothing appended
        // to it.
        assertEquals("Just discovered Free Mobile Recharge - ZenvoVik app which offers free mobile recharge. Install it and give it a try",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
