package com.star.pibbledev;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.star.pibbledev";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.1.18";
  public static final int VERSION_CODE = 88;
}
