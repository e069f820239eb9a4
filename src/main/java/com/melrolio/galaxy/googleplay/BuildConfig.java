package com.melrolio.galaxy.googleplay;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.melrolio.galaxy.googleplay";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleplay";
    public static final int VERSION_CODE = 275;
    public static final String VERSION_NAME = "1.0.1";
}
