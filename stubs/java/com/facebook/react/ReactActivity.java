// Stand-in for React Native's ReactActivity (com.facebook.react:react-android), because the React
// Native engine is native Android code that cannot load in a JVM. A plain android.app.Activity: in
// onCreate it creates its delegate and lets the delegate build the screen. No JavaScript, no bridge.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createReactActivityDelegate().onCreate(savedInstanceState);
    }

    /** The name of the component the JavaScript side registers; subclasses name it. */
    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }
}
