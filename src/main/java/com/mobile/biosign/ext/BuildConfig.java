package com.mobile.biosign.ext;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mobile.biosign.ext";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 210;
  // Field from default config.
  public static final String VERSION_NAME = "2.10";
}
