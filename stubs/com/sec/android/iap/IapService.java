package com.sec.android.iap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Samsung's IAP app on the device: a billing service that answers from what it was
 * given. Init succeeds; the item list is its catalog; the inbox is empty unless a test's own call
 * adds a purchase. It takes no payment.
 */
public class IapService extends Service implements IIapService
{
	private final ArrayList<String> mCatalog = new ArrayList<String>();
	private final ArrayList<String> mInbox = new ArrayList<String>();
	private final Binder mBinder = new Binder();

	public IapService()
	{
		mBinder.attachInterface(this, DESCRIPTOR);
	}

	public void addCatalogItem(String _itemJson)
	{
		mCatalog.add(_itemJson);
	}

	public void addPurchase(String _itemJson)
	{
		mInbox.add(_itemJson);
	}

	@Override
	public IBinder onBind(Intent _intent)
	{
		return mBinder;
	}

	@Override
	public IBinder asBinder()
	{
		return mBinder;
	}

	@Override
	public Bundle init(int _mode)
	{
		return reply(null);
	}

	@Override
	public Bundle getItemList(int _mode, String _itemGroupId, int _startNum, int _endNum, String _itemType)
	{
		// Mode, group and item type are ignored, so every call pages through the same catalog.
		return reply(range(mCatalog, _startNum, _endNum));
	}

	@Override
	public Bundle getItemsInbox(String _itemGroupId, int _startNum, int _endNum, String _startDate, String _endDate)
	{
		// Group and date range are ignored here.
		return reply(range(mInbox, _startNum, _endNum));
	}

	/** Items _startNum to _endNum, counted from 1. */
	private static ArrayList<String> range(List<String> _items, int _startNum, int _endNum)
	{
		int from = Math.min(Math.max(_startNum, 1) - 1, _items.size());
		return new ArrayList<String>(_items.subList(from, Math.max(from, Math.min(_endNum, _items.size()))));
	}

	private static Bundle reply(ArrayList<String> _resultList)
	{
		Bundle bundle = new Bundle();
		// Always success, and no IAP_UPGRADE_URL is set.
		bundle.putInt("STATUS_CODE", 0);
		bundle.putString("ERROR_STRING", "");
		bundle.putStringArrayList("RESULT_LIST", _resultList);
		return bundle;
	}
}
