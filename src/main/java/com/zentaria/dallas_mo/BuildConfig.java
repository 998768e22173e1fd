package com.zentaria.dallas_mo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zentaria.dallas_mo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "IChat";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
