package com.plugin.googleplus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.unity3d.player.UnityPlayer;

public class GoogleUserInfo {

    /**
     * Sends the account name to "IAPHandler" through "nativeCallbackEmail".
     */
    public static void requestForEmailIds()

    {

        System.out.println("===============>>>>>requestForEmailIds sent<<<<<<<==========");

        GoogleApiClient mGoogleApiClient = GooglePlus.mGoogleApiClient;
        String email=null;
        email = (Plus.AccountApi.getAccountName(mGoogleApiClient));
        System.out.println("===============>>>>>EmailIds sending........");
        UnityPlayer.UnitySendMessage("IAPHandler","nativeCallbackEmail",email);
        System.out.println("===============>>>>>EmailIds sent!!!!!!!!!!!!!!!!!!!!!");

    }
}
