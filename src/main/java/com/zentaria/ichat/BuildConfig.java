package com.zentaria.ichat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zentaria.ichat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "IChat";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "1.0.6";
}
