/*
 * Forwards every Facebook session change to updateView, ignoring the state and exception, since
 * updateView rereads the active session itself.
 */
package com.zenvovik.android.ui;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {

	final LoginWithSocialActivity activity;

	SessionStatusCallback(LoginWithSocialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		activity.updateView();
	}
}
