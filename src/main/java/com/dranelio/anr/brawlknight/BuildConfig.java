package com.dranelio.anr.brawlknight;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dranelio.anr.brawlknight";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 388;
  public static final String VERSION_NAME = "3.0.84";
}
