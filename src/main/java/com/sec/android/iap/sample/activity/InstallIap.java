package com.sec.android.iap.sample.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Only checks the IAP package and starts its installation. A valid package leaves nothing to do,
 * so it closes its dialog and finishes.
 */
public class InstallIap extends Activity
{
	private SamsungIapHelper mSamsungIapHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		if(intent != null)
		{
			intent.getExtras();
		}

		ProgressDialog progressDialog = showProgressDialog(this);
		mSamsungIapHelper = new SamsungIapHelper(this);
		
		// A valid installed package closes the dialog and finishes. An invalid one shows a dialog
		// and reports failure to "IAPSamsungManager". A missing one starts installation.
		if(mSamsungIapHelper.isInstalledIapPackage(this))
		{
			if(!mSamsungIapHelper.isValidIapPackage(this))
			{					
				mSamsungIapHelper.showIapDialog(this, "In-app purchase", "IAP Application installed in your device is not valid!", true, null);
				UnityPlayer.UnitySendMessage("IAPSamsungManager", "retrievePurchasedItemInfoFailure", "IAP Application installed in your device is not valid!");
			}
			else
			{
				progressDialog.dismiss();
				finish();
			}
		}
		else
		{
			mSamsungIapHelper.installIapPackage(this);
		}		
	}
	
	public ProgressDialog showProgressDialog(Context _context)
	{
		return ProgressDialog.show(_context, "", "Waiting...", true);
	}
}
