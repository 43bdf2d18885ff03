// Stand-in for React Native's ReactInstanceManager (com.facebook.react:react-android), because the
// React Native engine is native Android code that cannot load in a JVM. The app names it only as a
// parameter type (ReactNativeFlipper.initializeFlipper), so it has no members.
package com.facebook.react;

public class ReactInstanceManager {
}
