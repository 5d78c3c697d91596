/*
 * Parses the same four fields as ItemVO and adds nothing.
 */
package com.sec.android.iap.sample.vo;

import org.json.JSONException;

/**
 * One purchased item of the IAP service's inbox.
 */
public class InBoxVO extends ItemVO
{
	public InBoxVO(String _jsonString) throws JSONException
	{
		super(_jsonString);
	}
}
