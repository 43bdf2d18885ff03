package com.talnovik.pepephone;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

/**
 * Opens the JavaScript module named by the launching intent's "module" extra (e.g. the widget's
 * "LineSelector"), with the intent's "bundle" extra as its initial props.
 */
public class CustomReactActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        // Null when the intent has no "module" extra. The delegate below takes its name from here
        // too, so both always come from the same launching intent.
        return getIntent().getStringExtra("module");
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new DefaultReactActivityDelegate(
                this,
                getMainComponentName(),
                // If you opted-in for the New Architecture, we enable the Fabric Renderer.
                DefaultNewArchitectureEntryPoint.getFabricEnabled()) {
            @Override
            protected Bundle getLaunchOptions() {
                // Read from the intent on each launch. Without a "bundle" extra the module starts
                // with no initial props.
                return getIntent().getBundleExtra("bundle");
            }
        };
    }
}
