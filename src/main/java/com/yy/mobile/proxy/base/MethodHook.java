/*
 * Abstract type with no members, used as the argument of IInjector.inject.
 */
package com.yy.mobile.proxy.base;

public abstract class MethodHook {
}
