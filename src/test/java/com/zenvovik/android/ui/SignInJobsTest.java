/*
 * Robolectric tests of the sign-in screens against a local app server started fresh for each test:
 * email sign-in, forgotten password and signup, mobile sign-in by a typed or SMS-delivered code,
 * and social sign-in. setUp points preferences at the server and clears the Facebook session and
 * the sign-in accounts the tests set. Each screen is built through start, which also resets
 * recorded dialogs, and field entry goes through submit. Asynchronous results are awaited with
 * waitFor, which idles the main looper between checks, and assertRegistered checks that a new
 * account reached both the tracker and the server.
 */
package com.zenvovik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.mobileapptracker.MobileAppTracker;
import com.zenvovik.android.R;
import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.server.ZenvoVikServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    ZenvoVikServer server;
    PrefHelper pref;

    @Before
    public void setUp() throws Exception {
        server = ZenvoVikServer.start();
        pref = new PrefHelper(RuntimeEnvironment.getApplication());
        pref.setString("server_url", server.baseUrl());
        // Clears the Facebook session and the accounts the tests set, so no test starts signed in.
        Session.setActiveSession(null);
        Session.signInAs(null);
        GoogleApiClient.signInAs(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void emailSignInForgotPasswordAndSignUp() throws Exception {
        LoginWithEmailActivity login = start(LoginWithEmailActivity.class, "ann@example.com");
        // Empty email is rejected before the password is checked.
        submit(login, R.id.submit, R.id.edt_email, "", R.id.edt_password, "secret1");
        assertEquals("Email should not be empty!", ShadowToast.getTextOfLatestToast());
        submit(login, R.id.submit, R.id.edt_email, "ann@", R.id.edt_password, "secret1");
        assertEquals("Email is not valid!", ShadowToast.getTextOfLatestToast());
        // "12345" is five characters, too short, so sign-in stops at a toast and no dialog is
        // shown.
        submit(login, R.id.submit, R.id.edt_email, "ann@example.com", R.id.edt_password, "12345");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password length"));
        assertNull(ShadowAlertDialog.getLatestDialog());

        submit(login, R.id.submit, R.id.edt_email, "ann@example.com", R.id.edt_password, "secret1");
        // The server does not know this email yet, so the answer comes back as an alert.
        AlertDialog alert = waitForAlert();
        assertEquals("This email is not registered with us.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the alert moves the user to mobile sign-in.
        assertEquals(LoginWithMobileActivity.class.getName(), started(login).getComponent().getClassName());

        ForgotPassActivity forgot = start(ForgotPassActivity.class, "ann@example.com");
        forgot.findViewById(R.id.btnSend).performClick();
        // Asking for a reset for an unknown email offers signup instead.
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toSignup = started(forgot);
        assertEquals(SignupEmailActivity.class.getName(), toSignup.getComponent().getClassName());

        SignupEmailActivity signup = Robolectric.buildActivity(SignupEmailActivity.class, toSignup).setup().get();
        ((EditText) signup.findViewById(R.id.edt_name)).setText("Ann");
        submit(signup, R.id.btn_signup, R.id.edt_email, "ann@example.com", R.id.edt_password, "secret1");
        // Signup succeeds and opens the main screen with a uid stored.
        assertEquals(BaseActivity.class.getName(), waitForStart(signup).getComponent().getClassName());
        String uid = pref.getString("uid", "");
        assertFalse(uid.isEmpty());

        // Marks the user as unregistered while leaving the account on the server, so the following
        // steps run the signed-out flows for a known email.
        pref.setRegister(false);
        forgot = start(ForgotPassActivity.class, "ann@example.com");
        forgot.findViewById(R.id.btnSend).performClick();
        // For a known email the reset request returns to email sign-in with a confirmation toast.
        assertEquals(LoginWithEmailActivity.class.getName(), waitForStart(forgot).getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A link to reset your password"));

        login = start(LoginWithEmailActivity.class, "ann@example.com");
        submit(login, R.id.submit, R.id.edt_email, "ann@example.com", R.id.edt_password, "wrong12");
        waitFor(() -> "Wrong password, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password clears the password field.
        assertEquals("", ((EditText) login.findViewById(R.id.edt_password)).getText().toString());
        submit(login, R.id.submit, R.id.edt_email, "ann@example.com", R.id.edt_password, "secret1");
        assertEquals(BaseActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        // Signing back in restores the same uid that signup stored and marks the user registered
        // again.
        assertEquals(uid, pref.getString("uid", ""));
        assertTrue(pref.getRegister());
    }

    @Test
    public void mobileSignInTypedWrongCodeThenSmsCode() throws Exception {
        LoginWithMobileActivity mobile = start(LoginWithMobileActivity.class, null);
        submit(mobile, R.id.btn_send_code, R.id.edt_mobile, "9876543210", R.id.edt_code, "");
        waitFor(() -> "Zenvovik verification code sent to 9876543210".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server issued for the number, so the test can send a wrong one and
        // then the right one.
        String code = server.codeFor("9876543210");
        // Sends whichever of "0000" and "1111" differs from the issued code, so it is always
        // wrong.
        submit(mobile, R.id.btn_verify, R.id.edt_mobile, "9876543210", R.id.edt_code, code.equals("0000") ? "1111" : "0000");
        waitFor(() -> "Wrong verification code.".equals(ShadowToast.getTextOfLatestToast()));

        // The SMS body is encoded as UTF-16BE. With a four-digit code, "Your Zenvovik code is "
        // plus the code is 26 characters, so 52 bytes.
        byte[] text = ("Your Zenvovik code is " + code).getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The bytes before the text are fixed header bytes kept as they stand. The last one is the
        // text length, which must fit in a single byte.
        pdu.write(new byte[] { 0, 4, 5, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0, 8, 0x52, 0x20, 0x11, 0x21, 0x43, 0, 0,
                (byte) text.length });
        pdu.write(text);
        Bundle sms = new Bundle();
        // The SMS goes under the "pdus" key as an array of raw PDUs, which is how the platform's
        // SMS_RECEIVED broadcast carries messages.
        sms.putSerializable("pdus", new Object[] { pdu.toByteArray() });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(sms));
        // The receiver reads the code from the SMS and completes verification with no typing,
        // landing on the main screen.
        assertEquals(BaseActivity.class.getName(), waitForStart(mobile).getComponent().getClassName());
        assertEquals("9876543210", pref.getString("profilemobile", ""));
        assertRegistered();
    }

    @Test
    public void socialSignInSkipFacebookAndGooglePlus() throws Exception {
        LoginWithSocialActivity social = start(LoginWithSocialActivity.class, null);
        social.findViewById(R.id.facebookbtn).performClick();
        social.findViewById(R.id.googleplus).performClick(); // the account picker, cancelled: back at the hub
        // Cancels the Google account picker, so the screen stays where it is.
        shadowOf(social).receiveResult(started(social), Activity.RESULT_CANCELED, null);
        assertNull(started(social));
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());

        social.findViewById(R.id.skiplogin).performClick();
        assertEquals(BaseActivity.class.getName(), waitForStart(social).getComponent().getClassName());
        // Skipping sign-in stores loginwith 3 and still registers a new user.
        assertEquals(3, pref.getInt("loginwith", -1));
        assertRegistered();

        Map<String, Object> fb = new HashMap<String, Object>();
        fb.put("id", "f42");
        fb.put("name", "Fay");
        fb.put("email", "fay@example.com");
        fb.put("gender", "female");
        // With a Facebook user signed in, the Facebook button signs in with that profile and
        // stores its email and id.
        Session.signInAs(new GraphUser(fb));
        social = start(LoginWithSocialActivity.class, null);
        social.findViewById(R.id.facebookbtn).performClick();
        assertEquals(BaseActivity.class.getName(), waitForStart(social).getComponent().getClassName());
        assertEquals("fay@example.com", pref.getString("email", ""));
        assertEquals("f42", pref.getString("facebookUserId", ""));
        assertRegistered();

        social = start(LoginWithSocialActivity.class, null);
        social.findViewById(R.id.googleplus).performClick();
        Intent picker = started(social);
        GoogleApiClient.signInAs("gil@example.com", new Person("g7", "Gil", 0)); // the account picked
        // The account is set before the picker returns RESULT_OK, so the screen reads it when it
        // handles the result; loginwith 2 marks a Google sign-in.
        shadowOf(social).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(BaseActivity.class.getName(), waitForStart(social).getComponent().getClassName());
        assertEquals("gil@example.com", pref.getString("email", ""));
        assertEquals(2, pref.getInt("loginwith", -1));
        assertRegistered();
    }

    // A new user's registration went to MobileAppTracker and to the server (159)
    void assertRegistered() throws Exception {
        // The uid is read once and reused, so the tracker and the server are checked against the
        // same value.
        final String uid = pref.getString("uid", "");
        MobileAppTracker mat = MobileAppTracker.getInstance();
        assertEquals(uid, mat.userId);
        // The tracker's most recent action must be the registration.
        assertEquals("registration", mat.actions.get(mat.actions.size() - 1));
        // The server's register event is sent asynchronously, so it is polled for.
        waitFor(() -> server.eventsOf(uid).contains("register"));
    }

    <T extends Activity> T start(Class<T> screen, String email) {
        // Clears recorded dialogs so later checks of the latest dialog only see this screen's
        // dialogs. The email extra may be null.
        ShadowAlertDialog.reset();
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("email", email)).setup().get();
    }

    static void submit(Activity a, int button, int field1, String text1, int field2, String text2) {
        ((EditText) a.findViewById(field1)).setText(text1);
        ((EditText) a.findViewById(field2)).setText(text2);
        // Both fields are set before the click, so the button's handler reads the new values.
        a.findViewById(button).performClick();
    }

    static Intent started(Activity a) {
        // Idles first so work posted to the main looper can start the activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static Intent waitForStart(final Activity a) throws Exception {
        // A one-element array carries the intent out of the lambda, which can capture only
        // effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(a)) != null);
        return next[0];
    }

    static AlertDialog waitForAlert() throws Exception {
        // ProgressDialog is a subclass of AlertDialog, so a spinner shown during a request is
        // skipped and the wait holds out for the real alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks once before waiting, then up to 100 rounds of a 50 ms sleep and a looper idle,
        // and fails if the condition never held.
        boolean ok = done.call();
        for (int i = 0; i < 100 && !ok; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.call();
        }
        assertTrue(ok);
    }
}
