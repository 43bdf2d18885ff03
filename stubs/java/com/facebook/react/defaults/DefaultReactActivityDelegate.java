// Stand-in for React Native's DefaultReactActivityDelegate (com.facebook.react:react-android),
// because the React Native engine is native Android code that cannot load in a JVM. There is no
// renderer here, so the Fabric flag changes nothing: it behaves as the plain ReactActivityDelegate.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {

    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName,
            boolean fabricEnabled) {
        // fabricEnabled is ignored here, while React Native's delegate uses it to turn the Fabric
        // renderer on.
        super(activity, mainComponentName);
    }
}
