package com.talnovik.pepephone;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

/**
 * Class responsible of loading Flipper inside your React Native application. This is the
 * release version, so it's basically empty.
 */
public class ReactNativeFlipper {

  /**
   * Intentionally does nothing in this build, so callers may invoke it unconditionally.
   */
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {

  }
}
