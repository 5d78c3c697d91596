/*
 * Drives the plug-in from start to finish as the Unity game would. It starts a Robolectric game
 * activity and sets up a fake device: an IAP service with a two-item catalog, a signed-in Google
 * account and one phone-state broadcast. It then calls the call receiver, the Google+ share and
 * email requests, and the three Samsung IAP entry points in turn. Each screen the plug-in starts
 * is opened or answered through Device, and the main looper is idled so that posted work finishes
 * before the next step.
 */
package com.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.plugin.googleplus.BBCallReceiver;
import com.plugin.googleplus.GoogleActivity;
import com.plugin.googleplus.GoogleUserInfo;
import com.sec.android.iap.IapService;
import com.sec.android.iap.sample.activity.GetPurchasedItemsList;
import com.sec.android.iap.sample.activity.PurchaseOneItem;
import com.sec.android.iap.sample.activity.SamsungIAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: plays the Unity game's part under Robolectric, calling each entry point of the
 * plug-in as the game does, and prints what reached Unity. Run: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void play() throws Exception {
		// startGame runs before any plug-in call so that UnityPlayer.currentActivity is already
		// set and background tasks run inline.
		Activity game = Device.startGame();

		// The device: the IAP app with a catalog of two items, and a signed-in Google person.
		IapService iapApp = new IapService();
		iapApp.addCatalogItem(Device.item("sword", "Sword", "A sharp sword", "$0.99"));
		iapApp.addCatalogItem(Device.item("shield", "Shield", "A round shield", "$1.99"));
		// Registers the package and its service, so the helper's install and validity checks pass
		// and binding reaches iapApp.
		Device.installIap(iapApp);
		GoogleApiClient.signIn("player@example.com", new Person("1001", "Ann Player", "1990-05-01", 1));

		// Phone state: one ringing call while registered.
		BBCallReceiver.registerBroadcastReceiver(game);
		game.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		// Idling delivers the queued broadcast to the receiver before the next line unregisters
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		new BBCallReceiver().unregisterBroadcastReceiver(game);

		// Google+ share, which the player sends, then the profile and the account name.
		game.startActivity(new Intent(game, GoogleActivity.class).putExtra("type", "share")
				.putExtra("ShareString", "My score: 42").putExtra("ShareURI", "https://example.com/game"));
		// Opens the GoogleActivity the game started, then answers its share screen with RESULT_OK,
		// which GoogleActivityTest shows ends in a "success" callback.
		Device.answer(Device.open(game, GoogleActivity.class), Activity.RESULT_OK, null);
		game.startActivity(new Intent(game, GoogleActivity.class).putExtra("type", "email"));
		// No screen is answered here: with the account signed in, the email request sends the
		// profile without opening a sign-in screen.
		Device.open(game, GoogleActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		GoogleUserInfo.requestForEmailIds();

		// Samsung IAP: the item list, the purchased items and one purchase that is not paid.
		SamsungIAP.instance().GetItemList(1, null, "100000100001", 1, 15);
		shadowOf(Looper.getMainLooper()).idle();
		SamsungIAP.instance().GetPurchasedItemList(1, "100000100001", 1, 15, "20130101", "99990101");
		// This answer goes to the account sign-in screen, request code 2, after which the
		// purchased list is sent.
		Device.answer(Device.open(game, GetPurchasedItemsList.class), Activity.RESULT_OK, null);
		SamsungIAP.instance().GetPurchaseOneItem(1, "100000100001", "sword");
		PurchaseOneItem purchase = Device.open(game, PurchaseOneItem.class);
		// The first answer is the sign-in; the next one answers the payment screen.
		Device.answer(purchase, Activity.RESULT_OK, null);
		// A cancelled payment with no data makes PurchaseOneItem report "Payment has been
		// cancelled".
		Device.answer(purchase, Activity.RESULT_CANCELED, null);

		System.out.println("\nWhat reached Unity:");
		// Device.unity idles the looper once more, so late messages are included, and returns them
		// in the order sent.
		for (String message : Device.unity()) {
			System.out.println("  " + message);
		}
	}
}
