package com.neusoft.socialSecurityOfXinyu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.neusoft.socialSecurityOfFuzhou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fuzhou";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
