package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine, which loads this plug-in: the game's activity, and one log line
 * (tag "Unity") for each message that the game would receive.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String _gameObject, String _method, String _message)
	{
		// Only logs; no game object receives the message.
		Log.i("Unity", _gameObject + "." + _method + ": " + _message);
	}
}
