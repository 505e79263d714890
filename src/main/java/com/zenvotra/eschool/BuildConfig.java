package com.zenvotra.eschool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenvotra.eschool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ZENVOTRA_DEFAULT";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.0.1";
}
