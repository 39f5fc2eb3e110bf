package com.garvitro.prx;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garvitro.prx";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "PROD";
    public static final int VERSION_CODE = 215;
    public static final String VERSION_NAME = "5.6.5";
    public static final String BASE_URL = "http://service.example/app/";
}
