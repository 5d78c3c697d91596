/*
 * Reads an item's four fields once, in the constructor, from a JSON object string.
 */
package com.sec.android.iap.sample.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the IAP service's RESULT_LIST, read from its JSON string.
 */
public class ItemVO
{
	private String mItemId;
	private String mItemName;
	private String mItemDesc;
	private String mItemPriceString;

	public ItemVO(String _jsonString) throws JSONException
	{
		// Only text that is not a JSON object throws; optString gives an empty string for a
		// missing key, so fields are never null.
		JSONObject jsonObject = new JSONObject(_jsonString);
		mItemId = jsonObject.optString("itemId");
		mItemName = jsonObject.optString("itemName");
		mItemDesc = jsonObject.optString("itemDesc");
		mItemPriceString = jsonObject.optString("itemPriceString");
	}

	public String getItemId()
	{
		return mItemId;
	}

	public String getItemName()
	{
		return mItemName;
	}

	public String getItemDesc()
	{
		return mItemDesc;
	}

	public String getItemPriceString()
	{
		return mItemPriceString;
	}
}
