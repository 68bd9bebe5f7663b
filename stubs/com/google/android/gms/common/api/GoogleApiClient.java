// Stand-in for Google Play services' GoogleApiClient: there is no Google here, so connecting
// fails with SIGN_IN_REQUIRED, resolved by Android's account picker, unless a test first gave an
// account with signInAs(accountName, person). Clearing the default account forgets it. Results
// come on the main looper; disconnect() drops one still pending.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

public class GoogleApiClient {
    private static String defaultAccountName;
    private static Person defaultPerson;

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private String accountName;
    private Person person;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        /**
         * The API name is ignored here, while the Builder in Play services registers the API that
         * the client connects to.
         */
        public Builder addApi(String api) {
            return this;
        }

        /**
         * The scope is ignored here, while Play services asks the user to grant it at sign-in.
         */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks, failedListener);
        }
    }

    private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    public static void signInAs(String accountName, Person person) {
        defaultAccountName = accountName;
        defaultPerson = person;
    }

    public String getAccountName() {
        return accountName;
    }

    public Person getPerson() {
        return person;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect() {
        connecting = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                accountName = defaultAccountName;
                person = defaultPerson;
                if (accountName != null) {
                    connectionCallbacks.onConnected(null);
                } else {
                    // Android's account chooser takes the place of Play services' own sign-in
                    // resolution, and it offers only accounts of type com.google.
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(context, 0, AccountManager.newChooseAccountIntent(null, null,
                                    new String[] { "com.google" }, null, null, null, null), PendingIntent.FLAG_IMMUTABLE)));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        main.removeCallbacksAndMessages(null);
    }

    public void clearDefaultAccountAndReconnect() {
        signInAs(null, null);
        connect();
    }
}
