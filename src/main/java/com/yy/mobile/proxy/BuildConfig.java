package com.yy.mobile.proxy;

final public class BuildConfig{

}
