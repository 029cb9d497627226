package com.midadex.pocketwavepadfr_free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.midadex.pocketwavepad";
  public static final String BUILD_TYPE = "release";
}
