/*
 * Forwards phone call state changes to Unity. registerBroadcastReceiver attaches one shared static
 * receiver to PHONE_STATE broadcasts on an activity. onReceive then turns each broadcast's
 * EXTRA_STATE into one of four strings, the three TelephonyManager state names or "Unknown", and
 * sends it to the "handleMessage" method of the "CallHandler" object. unregisterBroadcastReceiver
 * detaches that same shared instance, so it must follow a register on the same activity.
 */
package com.plugin.googleplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class BBCallReceiver extends BroadcastReceiver {
    private static String TAG = "BBCallReceiver";

    /**
     * The single instance that both register and unregister use. Creating it runs the constructor,
     * so one "Unknown" message goes to Unity when this class is first initialized.
     */
    static BBCallReceiver callBroadCastReceiver = new BBCallReceiver();
    Context context;
    TelephonyManager telManager;

    /**
     * Every construction, including the static one, sends "Unknown" before any broadcast is
     * handled.
     */
    public BBCallReceiver() {
        UnityPlayer.UnitySendMessage("CallHandler", "handleMessage", "Unknown");
    }

    public static void registerBroadcastReceiver(final Activity act) {
        act.registerReceiver(callBroadCastReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        Log.d("BobBoom", "BBCallReceiver register BroadcastReceiver");

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Although this is an instance method, it removes the static receiver, not this one. Android
     * throws IllegalArgumentException if that receiver is not registered with this activity.
     */
    public void unregisterBroadcastReceiver(final Activity act) {
        act.unregisterReceiver(callBroadCastReceiver);

        Log.d("BobBoom", "BBCallReceiver unregister BroadcastReceiver");

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast with no extras sends nothing to Unity.
        if (bundle != null) {
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);

            Log.d(TAG, "BBCallReceiver state : " + state);

            // States are matched by equality with the TelephonyManager constants. For example, an
            // incoming call gives RINGING, answering it gives OFFHOOK and hanging up gives IDLE.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                Log.d(TAG, "BBCallReceiver EXTRA_STATE_RINGING");
                UnityPlayer.UnitySendMessage("CallHandler", "handleMessage", "EXTRA_STATE_RINGING");
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.d(TAG, "BBCallReceiver EXTRA_STATE_OFFHOOK");
                UnityPlayer.UnitySendMessage("CallHandler", "handleMessage", "EXTRA_STATE_OFFHOOK");

            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.d(TAG, "BBCallReceiver EXTRA_STATE_IDLE");
                UnityPlayer.UnitySendMessage("CallHandler", "handleMessage", "EXTRA_STATE_IDLE");
            } else {
                Log.d(TAG, "BBCallReceiver Call state Unknown");
                UnityPlayer.UnitySendMessage("CallHandler", "handleMessage", "Unknown");
            }

        }
    }

}
