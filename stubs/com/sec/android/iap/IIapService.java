package com.sec.android.iap;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for Samsung's IAP app on the device: the interface that its billing service offers
 * over its binder. Each reply holds STATUS_CODE (0 is success), ERROR_STRING, IAP_UPGRADE_URL
 * and RESULT_LIST, one JSON string an item.
 */
public interface IIapService extends IInterface
{
	String ACTION = "com.sec.android.iap.BIND_IAP_SERVICE";
	String DESCRIPTOR = "com.sec.android.iap.IIapService";

	Bundle init(int _mode);

	Bundle getItemList(int _mode, String _itemGroupId, int _startNum, int _endNum, String _itemType);

	Bundle getItemsInbox(String _itemGroupId, int _startNum, int _endNum, String _startDate, String _endDate);

	static IIapService asInterface(IBinder _binder)
	{
		// A binder from another process gives null here, whereas the real method wraps it in a
		// proxy.
		return _binder == null ? null : (IIapService) _binder.queryLocalInterface(DESCRIPTOR);
	}
}
