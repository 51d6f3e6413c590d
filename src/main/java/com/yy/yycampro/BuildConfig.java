package com.yy.yycampro;

public final class BuildConfig {
    // The shipped build is a release build.
    public static final boolean DEBUG = false;
}
