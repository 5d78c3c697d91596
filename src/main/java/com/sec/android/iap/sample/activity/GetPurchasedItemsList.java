/*
 * Fetches the user's purchased items from the IAP service and reports them to Unity's
 * "IAPSamsungManager" object as JSON, or else reports a failure message. The steps chain through
 * callbacks. onCreate checks the IAP package and starts account sign-in, onActivityResult binds
 * the service, and the bind listener runs InitTask. A successful init then runs GetInboxListTask,
 * whose result becomes one "retrievePurchasedItemInfoSuccess" message. Each failure message goes
 * to "retrievePurchasedItemInfoFailure" with a reason, and all but the invalid-package one also
 * finish the activity. The helper, both tasks and the progress dialog are shared fields, and
 * onDestroy releases the helper and the tasks.
 */
package com.sec.android.iap.sample.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ErrorVO;
import com.sec.android.iap.sample.vo.InBoxVO;
import com.sec.android.iap.sample.vo.ItemVO;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public class GetPurchasedItemsList extends Activity {

	private static final String TAG = GetPurchasedItemsList.class
			.getSimpleName();

	private ErrorVO mErrorVO = null;
	private ProgressDialog mProgressDialog = null;
	private String mItemGroupId = null;

	private InitTask mInitTask = null;
	SamsungIapHelper mSamsungIapHelper = null;
	private GetInboxListTask mGetInboxListTask = null;

	/**
	 * Query defaults, used only when the launching intent has no extras. All five values go
	 * unchanged to setMode and getItemsInbox.
	 */
	private int mMode = 1;
	private int mStartNum = 1;
	private int mEndNum = 100;
	private String mStartDate = "20130101";
	private String mEndDate = "99990101";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Once extras exist, each missing key overwrites its default, because getInt gives
				// 0 and getString gives null. For example, a bundle without "EndNum" queries an
				// end number of 0.
				mItemGroupId = bundle.getString("ItemGroupId");
				mMode = bundle.getInt("mode");
				mStartNum = bundle.getInt("StartNum");
				mEndNum = bundle.getInt("EndNum");
				mStartDate = bundle.getString("StartDate");
				mEndDate = bundle.getString("EndDate");

			}
		}

		// This dialog stays up through sign-in, bind and init. A cancelled sign-in, a failed bind
		// or InitTask.onPostExecute dismisses it.
		mProgressDialog = showProgressDialog(this);
		mSamsungIapHelper = new SamsungIapHelper(this);

		// Installed and valid leads to account sign-in, handled in onActivityResult. Invalid
		// shows a dialog and reports failure. Missing starts installation. The last two do not
		// finish the activity.
		if (mSamsungIapHelper.isInstalledIapPackage(this)) {
			if (mSamsungIapHelper.isValidIapPackage(this)) {
				mSamsungIapHelper.startAccountActivity(this);
			} else {
				mSamsungIapHelper
						.showIapDialog(
								this,
								"In-app purchase",
								"IAP Application installed in your device is not valid!",
								true, null);
				UnityPlayer.UnitySendMessage("IAPSamsungManager",
						"retrievePurchasedItemInfoFailure",
						"IAP Application installed in your device is not valid!");
			}
		} else {
			mSamsungIapHelper.installIapPackage(this);
		}

	}

	/**
	 * Runs after a successful sign-in. The mode is set before binding. A listener code of 0 leads
	 * to initIAP, and any other code dismisses the dialog, reports the bind failure and finishes.
	 */
	public void getItemInboxListService() {

		mSamsungIapHelper.setMode(mMode);
		mSamsungIapHelper
		.bindIapService(new SamsungIapHelper.OnIapBindListener() {
			@Override
			public void onBindIapFinished(int errorCode) {
				if (errorCode == 0) {
					initIAP();
				} else {
					dismissProgressDialog(mProgressDialog);
					UnityPlayer.UnitySendMessage("IAPSamsungManager",
							"retrievePurchasedItemInfoFailure",
							"In-app Purchase Service Bind failed.");

					GetPurchasedItemsList.this.finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode,
			Intent _intent) {
		// Only the account sign-in request is handled. A result other than OK or CANCELED leaves
		// the activity open and reports nothing.
		switch (_requestCode) {
		// Samsung account sign-in result
		case SamsungIapHelper.REQUEST_CODE_IS_ACCOUNT_CERTIFICATION: {
			if (RESULT_OK == _resultCode) {
				getItemInboxListService();
			} else if (_resultCode == RESULT_CANCELED) {
				dismissProgressDialog(mProgressDialog);
				UnityPlayer.UnitySendMessage("IAPSamsungManager",
						"retrievePurchasedItemInfoFailure",
						"SamsungAccount authentication has been cancelled");

				GetPurchasedItemsList.this.finish();

			}
			break;
		}
		}
	}

	void safeGetItemInboxTask() {
		try {
			// An unfinished earlier task is cancelled first. A cancelled AsyncTask skips
			// onPostExecute, so only the newest fetch reports to Unity.
			if (null != mGetInboxListTask
					&& AsyncTask.Status.FINISHED != mGetInboxListTask
					.getStatus()) {
				mGetInboxListTask.cancel(true);
			}
			mGetInboxListTask = new GetInboxListTask(this);
			mGetInboxListTask.execute();
		} catch (RejectedExecutionException rejectedException) {
			// If the executor refuses the task, the error is only logged and Unity gets no
			// message.
			Log.e(TAG, "safeItemInboxTask()\n" + rejectedException.toString());
		} catch (Exception exception) {
			exception.printStackTrace();
			Log.e(TAG, "safeItemInboxTask()\n" + exception.toString());
		}
	}

	private class GetInboxListTask extends AsyncTask<String, Object, Boolean> {

		private Context mContext = null;
		private ArrayList<InBoxVO> mMoreInboxVOList = null;

		public GetInboxListTask(Context _context) {
			mContext = _context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A fresh list on each run, filled in the background and read in onPostExecute.
			mMoreInboxVOList = new ArrayList<InBoxVO>();

			// Replaces the shared dialog reference, so onPostExecute dismisses this dialog.
			mProgressDialog = showProgressDialog(mContext);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Bundle purchaseItemList = null;
			try {
				// Queries with the group, item range and dates read in onCreate.
				purchaseItemList = mSamsungIapHelper.getItemsInbox(
						mItemGroupId, mStartNum, mEndNum, mStartDate, mEndDate);
				if (null != purchaseItemList) {

					// A nonzero STATUS_CODE is only logged and still returns true with an empty
					// list, which onPostExecute reports as "there is no list of purchased items".
					// Only a null bundle or an exception returns false.
					if (purchaseItemList.getInt("STATUS_CODE") == 0) {

						ArrayList<String> purchaseItemStringList = purchaseItemList
								.getStringArrayList("RESULT_LIST");
						if (null != purchaseItemStringList) {
							for (String purchaseItemString : purchaseItemStringList) {
								// Each RESULT_LIST entry is one string, turned into one InBoxVO.
								InBoxVO inboxVO = new InBoxVO(
										purchaseItemString);
								mMoreInboxVOList.add(inboxVO);
							}
						} else {
							Log.d(TAG,
									" Bundle Value 'RESULT_LIST' is null. \n");
						}
					} else {
						Log.d(TAG, purchaseItemList.getString("ERROR_STRING"));
					}
				} else {

					return false;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog(mProgressDialog);

			if (result) {
				try {
					// An empty list is reported as a failure, not as an empty success.
					if (mMoreInboxVOList == null
							|| mMoreInboxVOList.size() <= 0) {

						UnityPlayer.UnitySendMessage("IAPSamsungManager",
								"retrievePurchasedItemInfoFailure",
								"there is no list of purchased items");

						GetPurchasedItemsList.this.finish();
						return;
					} else {
						Log.d(TAG, " get Purchaseditemlist success"
								+ " - list size: " + mMoreInboxVOList.size());
					}

					// Each item becomes its own JSON object, stored as a string under "item0",
					// "item1" and so on. For two items, Unity receives
					// {"item0":"{...}","item1":"{...}"}, with each inner object escaped as a
					// string. HashMap keeps no order, so the keys may come in any order.
					HashMap<String, String> purchasedItemMap = new HashMap<String, String>(mMoreInboxVOList.size());
					

					for (int i = 0; i < mMoreInboxVOList.size(); i++) {

						// Each InBoxVO is read through its ItemVO type, and only the four fields
						// below are sent.
						ItemVO purchaseItemInfo = mMoreInboxVOList.get(i);
						String itemId, itemName, itemDesc, itemPrice;

						itemId = purchaseItemInfo.getItemId();
						itemName = purchaseItemInfo.getItemName();
						itemDesc = purchaseItemInfo.getItemDesc();
						itemPrice = purchaseItemInfo.getItemPriceString();
						
						Log.d(TAG, "itemInfo - ID:" + itemId + " Name:"
								+ itemName + " Desc:" + itemDesc + " Price:"
								+ itemPrice);

						HashMap<String, String> eachItemHash = new HashMap<String, String>(4);
						eachItemHash.put("itemId", itemId);
						eachItemHash.put("itemName", itemName);
						eachItemHash.put("itemDesc", itemDesc);
						eachItemHash.put("itemPrice", itemPrice);
						
						JSONObject itemInformation = new JSONObject(eachItemHash);
						
						purchasedItemMap.put("item"+i, itemInformation.toString());
						
					}
					
					JSONObject allItemInformation = new JSONObject(purchasedItemMap);
					
					UnityPlayer.UnitySendMessage("IAPSamsungManager",
							"retrievePurchasedItemInfoSuccess",
							allItemInformation.toString());

					GetPurchasedItemsList.this.finish();
				} catch (Exception exception) {
					// An exception here is only logged. Unity gets no message and the activity
					// stays open.
					exception.printStackTrace();
					Log.e(TAG, exception.getMessage());
				}
			} else {

				// Reached when the fetch returned null or threw.
				UnityPlayer.UnitySendMessage("IAPSamsungManager",
						"retrievePurchasedItemInfoFailure",
						"get list of purchased items failed");

				GetPurchasedItemsList.this.finish();
			}
		}
	}

	public void initIAP() {
		safeInitTask();
	}

	/**
	 * Follows the same pattern as safeGetItemInboxTask: an unfinished InitTask is cancelled, then
	 * a new one starts.
	 */
	private void safeInitTask() {
		try {
			if (null != mInitTask
					&& AsyncTask.Status.FINISHED != mInitTask.getStatus()) {
				mInitTask.cancel(true);
			}
			mInitTask = new InitTask();
			mInitTask.execute();
		} catch (RejectedExecutionException rejectedException) {
			Log.e(TAG, "safeInitTask()\n" + rejectedException.toString());
		} catch (Exception exception) {
			exception.printStackTrace();
			Log.e(TAG, "safeInitTask()\n" + exception.toString());
		}
	}

	private class InitTask extends AsyncTask<String, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// mErrorVO is written here on the background thread and read in onPostExecute. An
				// exception returns false and leaves mErrorVO as it was.
				mErrorVO = mSamsungIapHelper.init();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgressDialog(mProgressDialog);
			if (result) {
				// Error code 0 moves on to the inbox fetch. -1001 opens the address in the error's
				// extra string and then reports failure. Any other code reports failure.
				if (mErrorVO.getErrorCode() == 0) {

					Toast.makeText(
							GetPurchasedItemsList.this,
							"SamsungAccount authentication and in-app billing initialization was successful.",
							Toast.LENGTH_SHORT).show();

					safeGetItemInboxTask();
				} else if (mErrorVO.getErrorCode() == -1001) {

					// IAP package needs an upgrade
					Runnable upgradeIAP = new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setData(Uri.parse(mErrorVO.getExtraString()));
							// NEW_TASK starts the target in its own task. If no app can open the
							// address, the exception is only printed and the failure report still
							// follows.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					};

					Log.e(TAG, mErrorVO.getErrorString());
					upgradeIAP.run();

					UnityPlayer.UnitySendMessage("IAPSamsungManager",
							"retrievePurchasedItemInfoFailure",
							"In-app Purchase upgrade is required.");

					GetPurchasedItemsList.this.finish();

				} else {
					Log.e(TAG, mErrorVO.getErrorString());

					UnityPlayer.UnitySendMessage("IAPSamsungManager",
							"retrievePurchasedItemInfoFailure",
							"Failed to initialize the in-app purchase.");

					GetPurchasedItemsList.this.finish();
				}
			} else {
				Log.e(TAG, "initTask false...");

				UnityPlayer.UnitySendMessage("IAPSamsungManager",
						"retrievePurchasedItemInfoFailure",
						"Failed to initialize the in-app purchase.");

				GetPurchasedItemsList.this.finish();
			}
		}
	}

	/**
	 * Shows an indeterminate "Waiting..." dialog with an empty title and returns it so the caller
	 * can dismiss it later.
	 */
	public ProgressDialog showProgressDialog(Context _context) {
		return ProgressDialog.show(_context, "", "Waiting...", true);
	}

	/**
	 * A null or hidden dialog is skipped, and any exception from dismissing is printed rather than
	 * thrown.
	 */
	public void dismissProgressDialog(ProgressDialog _progressDialog) {
		try {
			if (_progressDialog != null && _progressDialog.isShowing()) {
				_progressDialog.dismiss();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Disposes the helper, then cancels any unfinished task so that its onPostExecute does not
		// run after the activity is destroyed.
		if (null != mSamsungIapHelper) {
			mSamsungIapHelper.dispose();
		}

		if (null != mInitTask
				&& AsyncTask.Status.FINISHED != mInitTask.getStatus()) {
			mInitTask.cancel(true);
		}

		if (null != mGetInboxListTask
				&& AsyncTask.Status.FINISHED != mGetInboxListTask.getStatus()) {
			mGetInboxListTask.cancel(true);
		}
	}

}
