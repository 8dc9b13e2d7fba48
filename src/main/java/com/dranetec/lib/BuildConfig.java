package com.dranetec.lib;

/**
 * Automatically generated BuildConfig values
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dranetec.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = "0.7.39";

  public static final String SDK_VERSION_NAME = "SDK/" + VERSION_NAME;

  public static final String CORE_API_BASE_URL_V1 = "https://api.dranetec.com/api/v1/";
  public static final String CORE_API_BASE_URL_V2 = "https://api.dranetec.com/api/v2/";
  public static final String MQTT_BASE_TOPIC = "";

  public static final long POLL_TIMER_DURATION = 5000L;
}
