/*
 * Walks the app screen by screen from its launcher intent: each activity is built and set up, the
 * main looper is idled until it finishes or the wait runs out, then its title and visible text are
 * printed. If it finished, the activity it started becomes the next screen; the walk ends at the
 * first screen that stays open or starts nothing.
 */
package com.zenvovik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvovik.android.util.PrefHelper;
import com.zenvovik.server.ZenvoVikServer;
import com.obrorio.server.ObrorioServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start command (README): starts the stand-in servers from stubs/, then the app from its launcher as a
// new user meets it, and prints what each screen it reaches shows. Not part of the test suite.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ZenvoVikServer server = ZenvoVikServer.start();
        ObrorioServer obrorio = new ObrorioServer();
        obrorio.start(0);
        Context app = RuntimeEnvironment.getApplication();
        PrefHelper pref = new PrefHelper(app);
        // The three URLs point the app at the servers started above before any screen is built.
        pref.setString("server_url", server.baseUrl());
        pref.setString("fyber_url", server.fyberUrl());
        pref.setString("obrorio_url", obrorio.getUrl());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // At most 200 rounds of a 10 ms sleep plus an idle, about 2 s per screen; the sleep
            // lets background requests answer before their messages to the main thread are run.
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            // A finishing activity with no started intent yields null, which also ends the loop.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        server.stop();
        obrorio.stop();
    }

    static void print(View view) {
        // A view with no visible rect on screen is skipped together with all its children.
        if (!view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText shows its hint instead; any EditText is printed in brackets so
            // inputs stand apart from labels, while other TextViews print their text and empty
            // ones print nothing.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println((view instanceof EditText ? "[" + shown + "]" : shown.toString()));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
