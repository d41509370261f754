package com.naver.ads.image;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.naver.ads.image";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.15.0";
    public static final boolean DEBUG = false;
}
