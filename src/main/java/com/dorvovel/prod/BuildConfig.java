package com.dorvovel.prod;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorvovel.prod";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 360000;
  public static final String VERSION_NAME = "3.6";
}
