package com.zentaria.dallas_core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zentaria.dallas_core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "IChat";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final Boolean IS_DEFAULT = true;
  public static final Boolean IS_JQ = false;
}
