package com.yy.yydecvp8;

public final class BuildConfig {
}
