package com.yy.yycampro.login;

public final class BuildConfig {
}
