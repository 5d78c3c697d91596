/*
 * Sets up the Android side around the plug-in for the tests. startGame must run first in each test
 * because it sets UnityPlayer.currentActivity and makes background tasks run inline. installIap
 * registers the IAP package and wires its binder, open and answer replay the activities the
 * plug-in starts, and unity reads back the messages. Work is posted to the main looper, so answer
 * and unity idle it before results are read.
 */
package com.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.sec.android.iap.IIapService;
import com.sec.android.iap.IapService;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the game and the device around the plug-in under Robolectric, for the tests and the
 * example: the game's activity, the IAP app, the screens that the plug-in opens, and what Unity
 * received.
 */
public final class Device {

	/** The game's activity, as Unity sets it; background tasks run in turn on the main looper. */
	public static Activity startGame() {
		// Replacing the executor makes an AsyncTask's background work run synchronously on the
		// calling thread instead of on a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		return activity;
	}

	/** Installs the IAP app's package; with a service, the package provides it and binds to it. */
	public static void installIap(IapService _service) {
		Application application = RuntimeEnvironment.getApplication();
		ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = SamsungIapHelper.IAP_PACKAGE_NAME;
		// Without a service the package still exists, so the helper finds it installed but not
		// valid.
		packageManager.installPackage(packageInfo);
		if (_service != null) {
			ComponentName component = new ComponentName(packageInfo.packageName, IapService.class.getName());
			packageManager.addServiceIfNotPresent(component);
			// The filter lets resolveService match IIapService.ACTION inside the package, so the
			// helper's validity check passes.
			packageManager.addIntentFilterForService(component, new IntentFilter(IIapService.ACTION));
			// Binding to the component returns this service's binder; a later installIap replaces
			// it, which is how tests swap in an IapService subclass.
			shadowOf(application).setComponentNameAndServiceForBindService(component, _service.onBind(null));
		}
	}

	public static String item(String _id, String _name, String _desc, String _price) throws Exception {
		return new JSONObject().put("itemId", _id).put("itemName", _name).put("itemDesc", _desc)
				.put("itemPriceString", _price).toString();
	}

	/** Opens the activity that _from started last, as the system would. */
	public static <T extends Activity> T open(Activity _from, Class<T> _class) {
		// getNextStartedActivity consumes the recorded intent, so repeated calls take the started
		// activities in order.
		Intent intent = shadowOf(_from).getNextStartedActivity();
		return Robolectric.buildActivity(_class, intent).setup().get();
	}

	/** Answers the screen that _activity opened for result last, and returns what opened it. */
	public static ShadowActivity.IntentForResult answer(Activity _activity, int _resultCode, Intent _data) {
		// The recorded start is consumed, so a second answer on the same activity reaches the next
		// screen it opened for result, as with sign-in and then payment.
		ShadowActivity.IntentForResult opened = shadowOf(_activity).getNextStartedActivityForResult();
		shadowOf(_activity).receiveResult(opened.intent, _resultCode, _data);
		// Runs whatever onActivityResult posted, so its Unity messages are logged before the
		// caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	/** What reached Unity, one "object.method: message" a message. */
	public static List<String> unity() {
		// Idles first so that messages posted by the last step are logged before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		// The log keeps growing through a test, so list indexes count from the test's start or
		// from the last ShadowLog.reset.
		for (ShadowLog.LogItem logItem : ShadowLog.getLogsForTag("Unity")) {
			messages.add(logItem.msg);
		}
		return messages;
	}
}
