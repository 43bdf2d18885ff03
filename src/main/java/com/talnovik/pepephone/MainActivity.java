package com.talnovik.pepephone;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // The splash must be shown before super.onCreate builds the React root view, so it stays
      // over the view until JavaScript hides it.
      SplashScreen.show(this);
      // A null state means Android never restores fragments or views from a previous instance, so
      // the React tree always starts fresh.
      super.onCreate(null);
      FirebaseCrashlytics.getInstance().log("onCreate: Showed SplashScreen");
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
      // Must match the name the JavaScript side registers, or nothing renders.
      return "main";
    }



    @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
      // The custom delegate is what carries the launch intent's extras into the initial props.
      return new CustomReactActivityDelegate(
          this,
          getMainComponentName(),
          // If you opted-in for the New Architecture, we enable the Fabric Renderer.
          DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }



}
