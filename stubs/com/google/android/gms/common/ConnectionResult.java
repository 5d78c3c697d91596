package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' connection result: a failed connection whose resolution is
 * the sign-in screen.
 */
public class ConnectionResult {
    private final Intent mResolution;

    public ConnectionResult(Intent _resolution) {
        mResolution = _resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity _activity, int _requestCode) throws IntentSender.SendIntentException {
        // Starts the Intent directly, whereas Play services' class sends a PendingIntent through
        // startIntentSenderForResult.
        _activity.startActivityForResult(mResolution, _requestCode);
    }
}
