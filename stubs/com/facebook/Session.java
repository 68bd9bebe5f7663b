// Stand-in for the Facebook SDK 3.x Session: there is no Facebook here, so opening signs in
// nobody (state CLOSED_LOGIN_FAILED) unless a test first gave an account with signInAs(user);
// then the session opens with the requested permissions. Callbacks come on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final String SAVED_STATE = "com.facebook.Session.state";
    private static final String SAVED_PERMISSIONS = "com.facebook.Session.permissions";
    private static Session activeSession;
    private static GraphUser account;

    private SessionState state = SessionState.CREATED;
    private ArrayList<String> permissions = new ArrayList<>();
    private final List<StatusCallback> callbacks = new ArrayList<>();
    GraphUser user;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        List<String> permissions = new ArrayList<>();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static void signInAs(GraphUser user) {
        account = user;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        if (bundle == null || bundle.getString(SAVED_STATE) == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(bundle.getString(SAVED_STATE));
        session.permissions = bundle.getStringArrayList(SAVED_PERMISSIONS);
        session.user = session.isOpened() ? account : null;
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString(SAVED_STATE, session.state.name());
            bundle.putStringArrayList(SAVED_PERMISSIONS, session.permissions);
        }
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            List<String> permissions, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        // Here, with allowLoginUI false the session is still made active and returned unopened.
        // The Facebook SDK opens it only from a cached token and otherwise returns null.
        if (allowLoginUI) {
            session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
        }
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public boolean isPermissionGranted(String permission) {
        return isOpened() && permissions.contains(permission);
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        if (account == null) {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt failed: no Facebook account"));
            return;
        }
        user = account;
        permissions = new ArrayList<>(request.permissions);
        changeState(SessionState.OPENED, null);
    }

    public void closeAndClearTokenInformation() {
        user = null;
        permissions.clear();
        changeState(SessionState.CLOSED, null);
    }

    /**
     * Always returns false and ignores the result. In the Facebook SDK this call passes the login
     * activity's result to the session's pending open request.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void changeState(final SessionState newState, final Exception exception) {
        state = newState;
        for (final StatusCallback callback : new ArrayList<>(callbacks)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }
}
