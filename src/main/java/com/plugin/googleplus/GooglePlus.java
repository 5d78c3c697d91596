/*
 * Gets the signed-in user's profile and email from Google Plus and shares text through the Plus
 * share screen, reporting both outcomes to Unity's "IAPHandler" object. init stores the host
 * activity in a static field and must run first. tryGettingEmail builds and connects a client,
 * whose callbacks either send a JSON profile from onConnected or start a resolution screen with
 * request code 999. _from_Unity_ShareScore starts the share screen with request code 1024. The
 * host passes its activity results to onActivityResult, which reconnects after 999 and reports the
 * 1024 outcome.
 */
package com.plugin.googleplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlus implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Static, so every instance shares the activity last given to init. Resolution and share
     * screens return their results to that activity.
     */
    private static Activity activity;
    private Context context;

    static String scope;
    static int cbIndex = 0;

    /** Static, so GoogleUserInfo reads the client that was last built and connected. */
    static GoogleApiClient mGoogleApiClient;


    ProgressDialog progress;
    final int MAX_ATTEMPTS = 1;
    int attempt_no;


    String deep_link_url = "https://plus.google.com/u/0/100000000000000000000";
    String deep_link_id = "/posts/";

    public GooglePlus(){

    }

    /**
     * The application context kept here is what the share builder uses, while the activity itself
     * hosts the screens that are started.
     */
    public void init(final Activity _activity){

        activity = _activity;
        context = activity.getApplicationContext();

    }
    /**
     * Each call builds a new client and replaces the static one, so a later reconnect or
     * GoogleUserInfo uses whichever client was built last.
     */
    void tryGettingEmail() {

        System.out.println("GooglePlus::tryLogin");

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        mGoogleApiClient.connect();
    }



    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        System.out.println("GooglePlus::onConnectionFailed");

        // A failure with no resolution sends nothing to Unity, so no email callback follows.
        if(connectionResult.hasResolution()) {
            try {
                // The code 999 must match the check in onActivityResult for the reconnect to
                // happen.
                connectionResult.startResolutionForResult(activity, 999);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle bundle) {

        JSONObject jsonObject = new JSONObject();
        System.out.println("GooglePlus::onConnected");


        // The current person is null when the profile is unavailable. The JSON then holds the email
        // alone.
        Person thisPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

        String email_id = Plus.AccountApi.getAccountName(mGoogleApiClient);

        String id = null;
        String name=null;
        String dob =null;
        String gender=null;
        if(thisPerson != null) {
            id = thisPerson.getId();

            name= thisPerson.getDisplayName();

            dob = thisPerson.getBirthday();

            // Gender value 0 is male in the Plus API. Every other value gives "female".
            if(thisPerson.getGender() == 0)
                gender = "male";
            else
                gender = "female";
        }


        // JSONObject.put with a null value removes the key, so a field the profile lacks, such as
        // an unset birthday, is left out of the JSON instead of appearing as null.
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("email", email_id);
            jsonObject.put("birthday", dob);
            jsonObject.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON goes to "nativeCallbackEmail". GoogleUserInfo sends a bare email string to the
        // same method.
        UnityPlayer.UnitySendMessage("IAPHandler","nativeCallbackEmail",jsonObject.toString());
        System.out.println("===============>>>>>EmailIds sent!!!!!!!!!!!!!!!!!!!!!");

    }




    public void _from_Unity_ShareScore(final String prefillText, final String uri){

        // The share intent is built and started on the UI thread of the stored activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                Intent shareIntent = new PlusShare.Builder(context)
                        .setType("text/plain")
                        .setText(prefillText)
                        .setContentUrl(Uri.parse(uri))
                        .getIntent();

                // The code 1024 links this screen's result to the share branch of
                // onActivityResult.
                activity.startActivityForResult(shareIntent, 1024);
            }
        });

    }


    /**
     * This is not an Activity override, so it runs only if a host forwards its result. A result
     * other than RESULT_OK or RESULT_CANCELED sends nothing. A completed sign-in (999)
     * connects again, so onConnected sends the profile.
     */
    public void onActivityResult (int requestCode, int responseCode, Intent data){
        System.out.println("response for request " + requestCode + " is "+ responseCode +"  data: "+ data);
        if(requestCode == 999 && responseCode == Activity.RESULT_OK)
            mGoogleApiClient.connect();
        // RESULT_OK sends "success" and RESULT_CANCELED sends "failed" to "nativeCallback", a
        // different method from the email callback.
        if(requestCode  == 1024){
            if(responseCode == Activity.RESULT_OK){
                System.out.println("response for success");
                UnityPlayer.UnitySendMessage("IAPHandler","nativeCallback","success");
            }

            if(responseCode == Activity.RESULT_CANCELED){
                System.out.println("response for failed");
                UnityPlayer.UnitySendMessage("IAPHandler","nativeCallback","failed");
            }


        }

    }





}
