/*
 * Interface that declares no methods, so implementing it adds no obligations.
 */
package com.yy.mobile.proxy.base;

public interface IExceptionHandler {
}
