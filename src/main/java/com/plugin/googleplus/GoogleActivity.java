package com.plugin.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launched with an extra "type". "share" posts text and a URL, and "email" fetches profile data.
 * Any other value only runs init.
 */
public class GoogleActivity extends Activity {


    GooglePlus __google;
    /**
     * Defaults are kept unless type is "share". In that case they are overwritten by the extras,
     * which are null when absent.
     */
    String shareStr="No String";
    String shareURI="www.google.com";
    String type ="";
    /** onStart runs again when the activity comes back from the screen it opened. */
    boolean started = false;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        __google = new GooglePlus();
        __google.init(this);

        // getting data from extra
        type = getIntent().getExtras().getString("type");

        // if share
        if(type.equals("share")){

            shareStr =  getIntent().getExtras().getString("ShareString");
            shareURI =  getIntent().getExtras().getString("ShareURI");


        }
        // if email
        else if(type.equals("email")) {


        }


        System.out.println("initialised ");
    }

    @Override
    public void onStart(){
        super.onStart();
        if(started)
            return;
        started = true;

        // if share
        if(type.equals("share")){

            // The request starts here. Its result comes back to onActivityResult below, which hands
            // it to GooglePlus.
            __google._from_Unity_ShareScore(shareStr,shareURI);

        }
        // if email
        else if(type.equals("email")) {

            System.out.println("Goolge unity plugin:: ");
            __google.tryGettingEmail();
        }



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("GoogleActivity ==> onActivityResult requestCode: "+requestCode + "  resultCode: "+ resultCode +"   data: "+ data);
        __google.onActivityResult(requestCode, resultCode, data);

        // Every result closes the activity, including a cancelled one.
        finish();
    }
}
