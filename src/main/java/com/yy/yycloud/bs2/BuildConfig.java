package com.yy.yycloud.bs2;

public final class BuildConfig {
}
