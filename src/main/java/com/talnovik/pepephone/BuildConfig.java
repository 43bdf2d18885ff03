package com.talnovik.pepephone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talnovik.pepephone";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1728551920;
  public static final String VERSION_NAME = "v20.0.3";
  // Field from default config.
  public static final boolean IS_HERMES_ENABLED = Boolean.parseBoolean("false");
  // Field from default config.
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = Boolean.parseBoolean("false");
}
