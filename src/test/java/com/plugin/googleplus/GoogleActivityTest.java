/*
 * Tests GoogleActivity's two modes, chosen by the "type" extra. "share" opens a share screen for
 * result and reports success or failed through IAPHandler.nativeCallback. "email" sends the
 * signed-in profile, opening a sign-in screen first when no one is signed in, through
 * IAPHandler.nativeCallbackEmail. GoogleApiClient.signIn sets the account and profile each test
 * sees, and controller holds the last activity so a test can drive its lifecycle.
 */
package com.plugin.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.plugin.Device;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {

    /**
     * Holds the most recently built activity, so a test can replay lifecycle steps on it.
     */
    private ActivityController<GoogleActivity> controller;

    private GoogleActivity start(Intent intent) {
        // Starts a fresh game each time so UnityPlayer.currentActivity is set; a second start in
        // one test builds a new game.
        Device.startGame();
        controller = Robolectric.buildActivity(GoogleActivity.class, intent).setup();
        return controller.get();
    }

    private GoogleActivity share() {
        return start(new Intent().putExtra("type", "share").putExtra("ShareString", "My score: 42")
                .putExtra("ShareURI", "https://example.com/game"));
    }

    @Test
    public void shareOpensShareScreenAndSendsSuccess() {
        GoogleActivity activity = share();
        ShadowActivity.IntentForResult opened = Device.answer(activity, Activity.RESULT_OK, null);

        // Share uses request code 1024, while the sign-in screen uses 999.
        assertEquals(1024, opened.requestCode);
        assertEquals(Intent.ACTION_SEND, opened.intent.getAction());
        assertEquals("My score: 42", opened.intent.getStringExtra(Intent.EXTRA_TEXT));
        // The share URI is passed as a Uri under PlusShare.EXTRA_CONTENT_URL, not as a string.
        assertEquals(Uri.parse("https://example.com/game"), opened.intent.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
        assertEquals(Arrays.asList("IAPHandler.nativeCallback: success"), Device.unity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledShareSendsFailedAfterRestartOpensNoSecondShare() {
        GoogleActivity activity = share();
        // Stopping and restarting runs the start-up lifecycle again; the null check below shows
        // that no second share screen was opened.
        controller.pause().stop().restart().start();
        Device.answer(activity, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        assertEquals(Arrays.asList("IAPHandler.nativeCallback: failed"), Device.unity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailSendsProfileAndThenAccountName() throws Exception {
        // Gender 0 gives "male" and 1 gives "female", as the next test shows; a null birthday
        // leaves the key out entirely.
        GoogleApiClient.signIn("player@example.com", new Person("1001", "Ann Player", null, 0));
        start(new Intent().putExtra("type", "email"));

        JSONObject profile = new JSONObject(Device.unity().get(0).substring("IAPHandler.nativeCallbackEmail: ".length()));
        assertEquals("1001", profile.getString("id"));
        assertEquals("Ann Player", profile.getString("name"));
        assertEquals("player@example.com", profile.getString("email"));
        assertEquals("male", profile.getString("gender"));
        assertTrue(!profile.has("birthday"));

        // The stored account name is then sent alone, as the second message.
        GoogleUserInfo.requestForEmailIds();
        assertEquals("IAPHandler.nativeCallbackEmail: player@example.com", Device.unity().get(1));
    }

    @Test
    public void emailWithGenderOneSendsFemaleAndWithoutProfileSendsEmailAlone() throws Exception {
        GoogleApiClient.signIn("b@example.com", new Person("1002", "Bea", "1990-05-01", 1));
        start(new Intent().putExtra("type", "email"));

        JSONObject profile = new JSONObject(Device.unity().get(0).substring("IAPHandler.nativeCallbackEmail: ".length()));
        assertEquals("female", profile.getString("gender"));
        assertEquals("1990-05-01", profile.getString("birthday"));

        // With no profile the message holds only the email key; the index is 1 because the log
        // keeps the first start's message.
        GoogleApiClient.signIn("c@example.com", null);
        start(new Intent().putExtra("type", "email"));
        assertEquals("IAPHandler.nativeCallbackEmail: {\"email\":\"c@example.com\"}", Device.unity().get(1));
    }

    @Test
    public void emailNotSignedInOpensSignInScreenThenSendsProfile() {
        // Nothing is signed in, so start-up opens the sign-in screen and sends no message yet.
        GoogleApiClient.signIn(null, null);
        GoogleActivity activity = start(new Intent().putExtra("type", "email"));
        assertEquals(Collections.emptyList(), Device.unity());

        // Signing in before the answer stands for the account the sign-in screen produced; the
        // expected text relies on Android's JSONObject keeping the keys in insertion order.
        GoogleApiClient.signIn("d@example.com", new Person("1004", "Dan", null, 0));
        assertEquals(999, Device.answer(activity, Activity.RESULT_OK, null).requestCode);
        assertEquals(Arrays.asList("IAPHandler.nativeCallbackEmail: {\"id\":\"1004\",\"name\":\"Dan\",\"email\":\"d@example.com\",\"gender\":\"male\"}"),
                Device.unity());
    }
}
