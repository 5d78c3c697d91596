package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' API client and its sign-in. Who is signed in is the
 * device's state: only a test's or the example's own call to signIn sets it.
 */
public class GoogleApiClient {
    private static String sAccountName;
    private static Person sPerson;

    private ConnectionCallbacks mConnectionCallbacks;
    private OnConnectionFailedListener mOnConnectionFailedListener;
    private String mAccountName;
    private Person mPerson;

    /** The device's signed-in Google account; a null account name signs out. */
    public static void signIn(String _accountName, Person _person) {
        sAccountName = _accountName;
        sPerson = _person;
    }

    /** Returns at once; the outcome reaches the callbacks on the main thread. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sAccountName != null) {
                    mAccountName = sAccountName;
                    mPerson = sPerson;
                    mConnectionCallbacks.onConnected(null);
                } else {
                    Intent signIn = new Intent("com.google.android.gms.SIGN_IN");
                    mOnConnectionFailedListener.onConnectionFailed(new ConnectionResult(signIn));
                }
            }
        });
    }

    public String getAccountName() {
        return mAccountName;
    }

    public Person getCurrentPerson() {
        return mPerson;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context _context) {
            mClient = new GoogleApiClient();
        }

        /**
         * Replaces any earlier callbacks, whereas the real builder keeps every one that is added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks _callbacks) {
            mClient.mConnectionCallbacks = _callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener _listener) {
            mClient.mOnConnectionFailedListener = _listener;
            return this;
        }

        /**
         * Ignored here, unlike the real builder, which registers the API for the connection.
         */
        public Builder addApi(String _api) {
            return this;
        }

        /**
         * Ignored here too, so no scope is requested.
         */
        public Builder addScope(String _scope) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}
