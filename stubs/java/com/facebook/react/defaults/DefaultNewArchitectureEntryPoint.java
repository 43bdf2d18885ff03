// Stand-in for React Native's DefaultNewArchitectureEntryPoint (com.facebook.react:react-android),
// because the React Native engine is native Android code that cannot load in a JVM. Nothing here
// loads the New Architecture, so the Fabric renderer is never enabled.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {

    private DefaultNewArchitectureEntryPoint() {
    }

    /**
     * Always false in this stub; React Native's gives the flag that load() set.
     */
    public static boolean getFabricEnabled() {
        return false;
    }
}
