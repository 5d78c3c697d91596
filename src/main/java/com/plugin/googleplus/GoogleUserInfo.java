/*
 * Sends the account name from the static client that GooglePlus last built to Unity's
 * "nativeCallbackEmail" as a bare string. tryGettingEmail must have built and connected that
 * client first.
 */
package com.plugin.googleplus;

import com.google.android.gms.plus.Plus;
import com.unity3d.player.UnityPlayer;

public class GoogleUserInfo {

    public static void requestForEmailIds()

    {

        System.out.println("===============>>>>>requestForEmailIds sent<<<<<<<==========");

        String email = Plus.AccountApi.getAccountName(GooglePlus.mGoogleApiClient);
        System.out.println("===============>>>>>EmailIds sending........");
        UnityPlayer.UnitySendMessage("IAPHandler","nativeCallbackEmail",email);
        System.out.println("===============>>>>>EmailIds sent!!!!!!!!!!!!!!!!!!!!!");

    }
}
