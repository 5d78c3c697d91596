/*
 * Holds the three status fields that SamsungIapHelper.init copies from a service reply. Until they
 * are set, the code is 0 and both strings are empty; init can set a string to null when the reply
 * lacks it.
 */
package com.sec.android.iap.sample.vo;

/**
 * The status of an IAP service reply: its code (0 is success), its text, and an extra string
 * such as the upgrade URL.
 */
public class ErrorVO
{
	private int mErrorCode = 0;
	private String mErrorString = "";
	private String mExtraString = "";

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public void setErrorCode(int _errorCode)
	{
		mErrorCode = _errorCode;
	}

	public String getErrorString()
	{
		return mErrorString;
	}

	public void setErrorString(String _errorString)
	{
		mErrorString = _errorString;
	}

	public String getExtraString()
	{
		return mExtraString;
	}

	public void setExtraString(String _extraString)
	{
		mExtraString = _extraString;
	}
}
