/*
 * Wraps the IAP app for the plug-in's activities. The two package checks decide whether the app
 * can be used, the start methods launch its screens for result, and bindIapService connects to its
 * billing service. The service calls init, getItemList and getItemsInbox all go through
 * mIapService, which is set only when the binding connects. They must therefore come after a bind
 * that reported 0 and before dispose. mMode is sent with init, item-list and payment requests, but
 * not with the inbox query.
 */
package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.sec.android.iap.IIapService;
import com.sec.android.iap.sample.vo.ErrorVO;

/**
 * Talks to Samsung's IAP app: checks that it is installed and valid, opens its store page,
 * account sign-in and payment screens, and calls its billing service over the bound binder.
 */
public class SamsungIapHelper
{
	/**
	 * Also used as the prefix of the ACCOUNT_SIGN_IN and PAYMENT screen actions and as the package
	 * that every intent is pinned to.
	 */
	public static final String IAP_PACKAGE_NAME = "com.sec.android.iap";
	/**
	 * Callers' own request codes must avoid this value; PurchaseOneItem uses 1 for payment.
	 */
	public static final int REQUEST_CODE_IS_ACCOUNT_CERTIFICATION = 2;

	private Context mContext = null;
	/**
	 * Stays 0 until setMode is called; it is read each time a request is built.
	 */
	private int mMode = 0;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose, so the
	 * service calls need a live binding.
	 */
	private IIapService mIapService = null;
	private ServiceConnection mServiceConnection = null;

	public interface OnIapBindListener
	{
		void onBindIapFinished(int errorCode);
	}

	public SamsungIapHelper(Context _context)
	{
		mContext = _context;
	}

	public void setMode(int _mode)
	{
		mMode = _mode;
	}

	public boolean isInstalledIapPackage(Context _context)
	{
		try
		{
			// Only the package's existence matters; PackageManager reports an absent package with
			// NameNotFoundException.
			_context.getPackageManager().getApplicationInfo(IAP_PACKAGE_NAME, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/** Valid when the IAP package provides the service that bindIapService binds to. */
	public boolean isValidIapPackage(Context _context)
	{
		// An installed package without the service resolves to null and counts as invalid, which
		// is the state Device.installIap(null) creates.
		return _context.getPackageManager().resolveService(getServiceIntent(), 0) != null;
	}

	public void installIapPackage(Activity _activity)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + IAP_PACKAGE_NAME));
		_activity.startActivity(intent);
	}

	public void startAccountActivity(Activity _activity)
	{
		// setPackage keeps the action from resolving to any app other than the IAP package.
		Intent intent = new Intent(IAP_PACKAGE_NAME + ".ACCOUNT_SIGN_IN").setPackage(IAP_PACKAGE_NAME);
		_activity.startActivityForResult(intent, REQUEST_CODE_IS_ACCOUNT_CERTIFICATION);
	}

	/** The payment screen answers with STATUS_CODE, ERROR_STRING and RESULT_OBJECT, the item's JSON. */
	public void startPaymentActivity(Activity _activity, int _requestCode, String _itemGroupId, String _itemId)
	{
		Intent intent = new Intent(IAP_PACKAGE_NAME + ".PAYMENT").setPackage(IAP_PACKAGE_NAME);
		intent.putExtra("ItemGroupId", _itemGroupId);
		intent.putExtra("ItemId", _itemId);
		intent.putExtra("mode", mMode);
		_activity.startActivityForResult(intent, _requestCode);
	}

	public void showIapDialog(final Activity _activity, String _title, String _message, final boolean _finishActivity, final Runnable _onClickRunnable)
	{
		new AlertDialog.Builder(_activity)
				.setTitle(_title)
				.setMessage(_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface _dialog, int _which)
					{
						// The order is the runnable first, then the dismissal, then finishing the
						// activity if asked, so the runnable still runs while the activity is
						// alive.
						if (_onClickRunnable != null)
						{
							_onClickRunnable.run();
						}
						_dialog.dismiss();
						if (_finishActivity)
						{
							_activity.finish();
						}
					}
				})
				.show();
	}

	/** Reports 0 once the service is connected, -1 when it cannot be bound. */
	public void bindIapService(final OnIapBindListener _onIapBindListener)
	{
		// Kept in a field so that dispose can unbind this exact connection.
		mServiceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName _name, IBinder _service)
			{
				mIapService = IIapService.asInterface(_service);
				// A binder that asInterface cannot turn into a service is reported as -1, the same
				// as a failed bind.
				_onIapBindListener.onBindIapFinished(mIapService != null ? 0 : -1);
			}

			@Override
			public void onServiceDisconnected(ComponentName _name)
			{
				mIapService = null;
			}
		};

		// When bindService returns false no callback will come, so the failure is reported here,
		// and the connection is dropped so that dispose does not unbind it.
		if (!mContext.bindService(getServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE))
		{
			mServiceConnection = null;
			_onIapBindListener.onBindIapFinished(-1);
		}
	}

	public void dispose()
	{
		// The guard lets dispose run after a failed bind or a second time without unbinding twice.
		if (mServiceConnection != null)
		{
			mContext.unbindService(mServiceConnection);
			mServiceConnection = null;
		}
		mIapService = null;
	}

	public ErrorVO init()
	{
		// Bundle.getInt gives 0 for a missing key, so a reply without STATUS_CODE reads as
		// success. For example, a reply of -1001 with an upgrade URL yields error code -1001 and
		// that URL as the extra string.
		Bundle bundle = mIapService.init(mMode);
		ErrorVO errorVO = new ErrorVO();
		errorVO.setErrorCode(bundle.getInt("STATUS_CODE"));
		errorVO.setErrorString(bundle.getString("ERROR_STRING"));
		errorVO.setExtraString(bundle.getString("IAP_UPGRADE_URL"));
		return errorVO;
	}

	public Bundle getItemList(String _itemGroupId, int _startNum, int _endNum, String _itemType)
	{
		return mIapService.getItemList(mMode, _itemGroupId, _startNum, _endNum, _itemType);
	}

	public Bundle getItemsInbox(String _itemGroupId, int _startNum, int _endNum, String _startDate, String _endDate)
	{
		// Unlike getItemList, the inbox request carries no mode.
		return mIapService.getItemsInbox(_itemGroupId, _startNum, _endNum, _startDate, _endDate);
	}

	private Intent getServiceIntent()
	{
		// The validity check and the bind both use this intent, so a package passes
		// isValidIapPackage exactly when binding can find its service.
		return new Intent(IIapService.ACTION).setPackage(IAP_PACKAGE_NAME);
	}
}
