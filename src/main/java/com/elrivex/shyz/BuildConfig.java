package com.elrivex.shyz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.elrivex.shyz";
  public static final String BUILD_TYPE = "debug";
  public static final long VERSION_CODE = 141L;
  public static final String VERSION_NAME = "1.41";
}
