package com.solrinix.gendispatch;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrinix.gendispatch";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 34751;
  public static final String VERSION_NAME = "3.47.51";
}
