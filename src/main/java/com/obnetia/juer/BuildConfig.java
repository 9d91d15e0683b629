package com.obnetia.juer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnetia.juer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Juer";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";
  public static final boolean LOG_DEBUG = false;
}
