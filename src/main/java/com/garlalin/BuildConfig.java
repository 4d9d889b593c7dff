package com.garlalin;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.garlalin";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tencent";

    public static final int VERSION_CODE = 42;
    public static final String VERSION_NAME = "2.11.7";
}
