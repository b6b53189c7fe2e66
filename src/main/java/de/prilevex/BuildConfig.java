package de.prilevex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.prilevex.rmz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "radiologie";
  public static final int VERSION_CODE = 30203;
  public static final String VERSION_NAME = "3.2.3";
}
