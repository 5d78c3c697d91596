/*
 * Checks that BBCallReceiver, once registered on the game activity, turns phone-state broadcasts
 * into CallHandler.handleMessage messages, and that none arrive after it is unregistered.
 */
package com.plugin.googleplus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.plugin.Device;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BBCallReceiverTest {

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void registeredReceiverForwardsEachStateUntilUnregistered() {
        Activity activity = Device.startGame();
        BBCallReceiver.registerBroadcastReceiver(activity);
        // Drops log lines from start-up and registration, so the list holds only the broadcasts'
        // messages.
        ShadowLog.reset();

        activity.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        activity.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        activity.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        // Of this broadcast with an unlisted state and the next one with no state extra, only one
        // message, "Unknown", is expected; the other sends nothing, so five broadcasts give four
        // messages.
        activity.sendBroadcast(phoneState("DIALING"));
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertEquals(Arrays.asList("CallHandler.handleMessage: EXTRA_STATE_RINGING",
                "CallHandler.handleMessage: EXTRA_STATE_OFFHOOK", "CallHandler.handleMessage: EXTRA_STATE_IDLE",
                "CallHandler.handleMessage: Unknown"), Device.unity());

        BBCallReceiver.callBroadCastReceiver.unregisterBroadcastReceiver(activity);
        activity.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // Still four: the ringing state sent after unregistering adds no message.
        assertEquals(4, Device.unity().size());
    }
}
