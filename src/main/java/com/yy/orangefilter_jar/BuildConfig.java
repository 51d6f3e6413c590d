package com.yy.orangefilter_jar;

public final class BuildConfig {
}
