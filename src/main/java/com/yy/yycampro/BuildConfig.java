package com.yy.yycampro;

public final class BuildConfig {

}
