/*
 * Tests the SamsungIAP entry points against an in-process IapService installed through Device: the
 * item list, the purchased list behind account sign-in, and a single purchase behind sign-in and
 * payment. Each path is driven as the game drives it: call SamsungIAP.instance(), open the
 * activity it started from mGame, answer that activity's screens in order, and check the Unity
 * messages. Errors are injected by installing an IapService subclass whose method returns a status
 * Bundle, or by making the service action unbindable.
 */
package com.sec.android.iap.sample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.plugin.Device;
import com.sec.android.iap.IIapService;
import com.sec.android.iap.IapService;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SamsungIAPTest {

	/**
	 * A fresh game from setUp for each test; the plug-in starts its activities from it.
	 */
	private Activity mGame;
	private String mSword;
	private String mShield;

	@Before
	public void setUp() throws Exception {
		mGame = Device.startGame();
		// JSON strings of two items, used as catalog entries, purchases and payment results.
		mSword = Device.item("sword", "Sword", "A sharp sword", "$0.99");
		mShield = Device.item("shield", "Shield", "A round shield", "$1.99");
	}

	/**
	 * Builds a reply with the keys SamsungIapHelper.init reads; ERROR_STRING follows the code, so
	 * -1002 gives "error -1002".
	 */
	private static Bundle status(int _statusCode, String _upgradeUrl) {
		Bundle bundle = new Bundle();
		bundle.putInt("STATUS_CODE", _statusCode);
		bundle.putString("ERROR_STRING", "error " + _statusCode);
		bundle.putString("IAP_UPGRADE_URL", _upgradeUrl);
		return bundle;
	}

	/** The reply's JSON of {"item0":"{...}", ...}, as {itemId: itemName} of each item. */
	private static String items(String _message) throws Exception {
		// Skips the "object.method: " prefix at its first ": "; compact JSON text has no ": ", so
		// the cut always lands after the prefix.
		JSONObject items = new JSONObject(_message.substring(_message.indexOf(": ") + 2));
		JSONObject names = new JSONObject();
		// The reply's keys run item0, item1 and so on, and length() counts them.
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = new JSONObject(items.getString("item" + i));
			// Each item must have exactly itemId, itemName, itemDesc and itemPrice.
			assertEquals(4, item.length());
			// For example, the shield item becomes "shield": "Shield $1.99".
			names.put(item.getString("itemId"), item.getString("itemName") + " " + item.getString("itemPrice"));
		}
		return names.toString();
	}

	@Test
	public void getItemListSendsCatalog() throws Exception {
		IapService service = new IapService();
		service.addCatalogItem(mSword);
		service.addCatalogItem(mShield);
		Device.installIap(service);

		SamsungIAP.instance().GetItemList(1, null, "100000100001", 1, 15);

		List<String> unity = Device.unity();
		assertEquals(1, unity.size());
		assertTrue(unity.get(0).startsWith("IAPSamsungManager.retrieveItemInfoSuccess: "));
		// Sword comes before shield, the order in which they were added to the catalog.
		assertEquals("{\"sword\":\"Sword $0.99\",\"shield\":\"Shield $1.99\"}", items(unity.get(0)));
	}

	@Test
	public void getItemListErrorStatusOrEmptyListSendsFailure() {
		Device.installIap(new IapService());
		SamsungIAP.instance().GetItemList(1, null, "100000100001", 1, 15);
		// An empty catalog is a failure even though its status code is 0.
		assertEquals(Arrays.asList("IAPSamsungManager.retrieveItemInfoFailure:   Error code: 0"), Device.unity());

		// Reinstalling swaps the bound binder for this subclass's, so the next call receives
		// status -1002.
		Device.installIap(new IapService() {
			@Override
			public Bundle getItemList(int _mode, String _itemGroupId, int _startNum, int _endNum, String _itemType) {
				return status(-1002, null);
			}
		});

		SamsungIAP.instance().GetItemList(1, null, "100000100001", 1, 15);

		// Index 1, because the log still holds the first call's message.
		assertEquals("IAPSamsungManager.retrieveItemInfoFailure:   Error code: -1002", Device.unity().get(1));
	}

	@Test
	public void missingIapAppOpensInstallIapAndItsStorePage() {
		// Without installIap the package is absent, so the game's activity starts InstallIap,
		// which opens the store page.
		SamsungIAP.instance().GetItemList(1, null, "100000100001", 1, 15);
		InstallIap installIap = Device.open(mGame, InstallIap.class);

		Intent store = shadowOf(installIap).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.sec.android.iap"), store.getData());
	}

	@Test
	public void invalidIapAppShowsDialogAndSendsFailure() {
		// A package with no service is installed but invalid.
		Device.installIap(null);

		SamsungIAP.instance().GetItemList(1, null, "100000100001", 1, 15);
		Device.open(mGame, InstallIap.class);

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The failure goes to retrievePurchasedItemInfoFailure even though GetItemList was called.
		assertEquals(Arrays.asList("IAPSamsungManager.retrievePurchasedItemInfoFailure: IAP Application installed in your device is not valid!"),
				Device.unity());
	}

	@Test
	public void installIapWithValidIapAppClosesItsDialogAndFinishes() {
		Device.installIap(new IapService());
		// Started directly, not through SamsungIAP; with a valid app, InstallIap closes its dialog
		// and finishes.
		InstallIap installIap = Robolectric.buildActivity(InstallIap.class).setup().get();

		assertTrue(installIap.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** GetPurchasedItemList as the game calls it, with its account sign-in answered. */
	private GetPurchasedItemsList purchasedItems(int _signInResult) {
		SamsungIAP.instance().GetPurchasedItemList(1, "100000100001", 1, 15, "20130101", "99990101");
		GetPurchasedItemsList activity = Device.open(mGame, GetPurchasedItemsList.class);
		// The first screen opened for result is account sign-in, request code 2.
		assertEquals(2, Device.answer(activity, _signInResult, null).requestCode);
		return activity;
	}

	@Test
	public void getPurchasedItemListSendsPurchases() throws Exception {
		IapService service = new IapService();
		service.addCatalogItem(mSword);
		// Only the shield is in the inbox; the sword is only in the catalog, so only the shield is
		// expected.
		service.addPurchase(mShield);
		Device.installIap(service);

		GetPurchasedItemsList activity = purchasedItems(Activity.RESULT_OK);

		List<String> unity = Device.unity();
		assertEquals(1, unity.size());
		assertTrue(unity.get(0).startsWith("IAPSamsungManager.retrievePurchasedItemInfoSuccess: "));
		assertEquals("{\"shield\":\"Shield $1.99\"}", items(unity.get(0)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getPurchasedItemListErrorsSendFailure() {
		Device.installIap(new IapService());
		// The cancelled sign-in gives the first failure message and still finishes the activity.
		GetPurchasedItemsList activity = purchasedItems(Activity.RESULT_CANCELED);
		assertTrue(activity.isFinishing());
		// The fresh service has an empty inbox, which gives "there is no list of purchased items".
		purchasedItems(Activity.RESULT_OK);

		Device.installIap(new IapService() {
			@Override
			public Bundle init(int _mode) {
				// An init failure carrying an upgrade URL makes the activity open that URL, as
				// checked below, and report that an upgrade is required.
				return status(-1001, "https://example.com/iap-upgrade");
			}
		});
		activity = purchasedItems(Activity.RESULT_OK);
		assertEquals(Uri.parse("https://example.com/iap-upgrade"), shadowOf(activity).getNextStartedActivity().getData());

		// From here bindService fails for the action, so bindIapService reports -1 at once and
		// "Bind failed" is sent.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(IIapService.ACTION);
		purchasedItems(Activity.RESULT_OK);

		// The four messages match the four runs above, in order.
		assertEquals(Arrays.asList(
				"IAPSamsungManager.retrievePurchasedItemInfoFailure: SamsungAccount authentication has been cancelled",
				"IAPSamsungManager.retrievePurchasedItemInfoFailure: there is no list of purchased items",
				"IAPSamsungManager.retrievePurchasedItemInfoFailure: In-app Purchase upgrade is required.",
				"IAPSamsungManager.retrievePurchasedItemInfoFailure: In-app Purchase Service Bind failed."),
				Device.unity());
	}

	/** GetPurchaseOneItem as the game calls it, with sign-in OK and its payment answered. */
	private PurchaseOneItem purchase(int _paymentResult, Intent _paymentData) {
		// Each purchase installs a new service, so runs in the same test do not share state.
		Device.installIap(new IapService());
		SamsungIAP.instance().GetPurchaseOneItem(1, "100000100001", "shield");
		PurchaseOneItem activity = Device.open(mGame, PurchaseOneItem.class);
		// The first answer is the sign-in with RESULT_OK; the next one answers the payment screen.
		Device.answer(activity, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult payment = Device.answer(activity, _paymentResult, _paymentData);
		// The payment screen receives the item id that was passed to GetPurchaseOneItem.
		assertEquals("shield", payment.intent.getStringExtra("ItemId"));
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void paidPurchaseSendsItem() throws Exception {
		// STATUS_CODE 0 together with a RESULT_OBJECT is the only path to success; the reply has
		// the same shape that items() parses.
		Intent paid = new Intent().putExtra("STATUS_CODE", 0).putExtra("RESULT_OBJECT", mShield);
		purchase(Activity.RESULT_OK, paid);

		List<String> unity = Device.unity();
		assertTrue(unity.get(0).startsWith("IAPSamsungManager.retrievePurchasedItemInfoSuccess: "));
		assertEquals("{\"shield\":\"Shield $1.99\"}", items(unity.get(0)));
	}

	@Test
	public void cancelledOrFailedPaymentSendsFailure() {
		purchase(Activity.RESULT_CANCELED, null);
		// RESULT_OK with a nonzero STATUS_CODE is a failure carrying that code; the null-data
		// cancel before it gives "Payment has been cancelled".
		purchase(Activity.RESULT_OK, new Intent().putExtra("STATUS_CODE", -1003).putExtra("ERROR_STRING", "declined"));

		assertEquals(Arrays.asList("IAPSamsungManager.retrievePurchasedItemInfoFailure: Payment has been cancelled",
				"IAPSamsungManager.retrievePurchasedItemInfoFailure: Payment failed. Error code: -1003"),
				Device.unity());
	}

	@Test
	public void purchaseWithCancelledSignInSendsFailureAndFinishes() {
		Device.installIap(new IapService());
		SamsungIAP.instance().GetPurchaseOneItem(1, "100000100001", "shield");
		PurchaseOneItem activity = Device.open(mGame, PurchaseOneItem.class);
		// With sign-in cancelled, no payment screen starts, and the activity reports a failure and
		// finishes.
		Device.answer(activity, Activity.RESULT_CANCELED, null);

		assertEquals(Arrays.asList("IAPSamsungManager.retrievePurchasedItemInfoFailure: SamsungAccount authentication has been cancelled"),
				Device.unity());
		assertTrue(activity.isFinishing());
	}
}
