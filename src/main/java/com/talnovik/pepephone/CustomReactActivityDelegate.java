/*
 * Hands a Bundle from the launching Intent to React Native as the app's initial props, marked with
 * showedSplash. onCreate fills mInitialProps, and the base delegate reads it back through
 * getLaunchOptions.
 */
package com.talnovik.pepephone;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

class CustomReactActivityDelegate extends DefaultReactActivityDelegate {

    private final ReactActivity mActivity;

    public CustomReactActivityDelegate(ReactActivity activity, String mainComponentName,
            Boolean fabricEnabled) {
        super(activity, mainComponentName, fabricEnabled);
        this.mActivity = activity;
    }

    private static String extraData = "extraData";
    private Bundle mInitialProps = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An Intent with no extras gets an empty Bundle. Extras without an "extraData" bundle
        // leave mInitialProps null, so no flag is set and getLaunchOptions returns null.
        Bundle extras = mActivity.getIntent().getExtras();
        if (extras!=null) {
            mInitialProps = extras.getBundle(extraData);
        }else{
            mInitialProps = new Bundle();
        }
        //Inform App that the app has been launched by showing the splash screen
        if(mInitialProps != null){ 
            mInitialProps.putBoolean("showedSplash", true);
        }
        // This must run after mInitialProps is set, because the base onCreate starts the app with
        // getLaunchOptions().
        super.onCreate(null);
    }

    @Override
    protected Bundle getLaunchOptions() {
        return mInitialProps;
    }
}
