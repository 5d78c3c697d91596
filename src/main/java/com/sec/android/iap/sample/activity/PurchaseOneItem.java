/*
 * Buys one item by reusing the sign-in, bind and init flow inherited from GetPurchasedItemsList
 * and replacing only the step after a successful init, which here starts the payment screen. The
 * payment reply comes back to onActivityResult under request code 1. Every other request code,
 * such as sign-in's 2, goes to the parent class. Each payment reply ends in a Unity message and
 * finish().
 */
package com.sec.android.iap.sample.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.iap.sample.vo.ItemVO;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Runs the same IAP checks, account sign-in, bind and init as GetPurchasedItemsList, then opens
 * the IAP app's payment screen for the item in the extra "ItemId". It reports to Unity object
 * "IAPSamsungManager" through retrievePurchasedItemInfoSuccess, with the bought item as
 * {"item0":"{\"itemId\":..}"}, or retrievePurchasedItemInfoFailure, then finishes.
 */
public class PurchaseOneItem extends GetPurchasedItemsList {

	private static final String TAG = PurchaseOneItem.class.getSimpleName();
	/**
	 * Must differ from SamsungIapHelper.REQUEST_CODE_IS_ACCOUNT_CERTIFICATION (2), or the parent's
	 * sign-in result would be read as a payment reply.
	 */
	private static final int REQUEST_CODE_IS_IAP_PAYMENT = 1;

	/** Init succeeded: the payment screen opens where the sibling queries the inbox. */
	@Override
	void safeGetItemInboxTask() {
		// The group and item ids come from the intent that started this activity; the helper adds
		// its mode and passes them on to the payment screen.
		Bundle extras = getIntent().getExtras();
		mSamsungIapHelper.startPaymentActivity(this, REQUEST_CODE_IS_IAP_PAYMENT,
				extras.getString("ItemGroupId"), extras.getString("ItemId"));
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode,
			Intent _intent) {
		if (_requestCode != REQUEST_CODE_IS_IAP_PAYMENT) {
			super.onActivityResult(_requestCode, _resultCode, _intent);
			return;
		}

		// A cancelled payment may return no data, so a null intent counts as cancelled instead of
		// throwing.
		Bundle extras = _intent == null ? null : _intent.getExtras();
		if (RESULT_OK != _resultCode || extras == null) {
			sendFailure("Payment has been cancelled");
		} else if (extras.getInt("STATUS_CODE") != 0) {
			Log.e(TAG, "Payment failed: " + extras.getString("ERROR_STRING"));
			sendFailure("Payment failed. Error code: " + extras.getInt("STATUS_CODE"));
		} else {
			try {
				// RESULT_OBJECT is reshaped into the purchased-list format, with itemPriceString
				// sent as itemPrice and the item wrapped as a string under "item0", so Unity
				// receives one reply shape.
				ItemVO itemVO = new ItemVO(extras.getString("RESULT_OBJECT"));
				HashMap<String, String> eachItemHash = new HashMap<String, String>(4);
				eachItemHash.put("itemId", itemVO.getItemId());
				eachItemHash.put("itemName", itemVO.getItemName());
				eachItemHash.put("itemDesc", itemVO.getItemDesc());
				eachItemHash.put("itemPrice", itemVO.getItemPriceString());

				HashMap<String, String> purchasedItemMap = new HashMap<String, String>(1);
				purchasedItemMap.put("item0", new JSONObject(eachItemHash).toString());

				UnityPlayer.UnitySendMessage("IAPSamsungManager",
						"retrievePurchasedItemInfoSuccess",
						new JSONObject(purchasedItemMap).toString());
			} catch (Exception exception) {
				// A RESULT_OBJECT that is not a JSON object ends up here and is reported as a
				// failure, so the activity still finishes.
				exception.printStackTrace();
				sendFailure("Payment result could not be read.");
			}
		}
		// Reached on every payment path, so the screen never stays open after a reply.
		finish();
	}

	private void sendFailure(String _message) {
		UnityPlayer.UnitySendMessage("IAPSamsungManager",
				"retrievePurchasedItemInfoFailure", _message);
	}
}
