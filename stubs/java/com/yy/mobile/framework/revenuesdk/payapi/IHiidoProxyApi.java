/*
 * Stand-in for the payment SDK's analytics bridge (the app's analytics records nothing).
 */
package com.yy.mobile.framework.revenuesdk.payapi;

public interface IHiidoProxyApi {
}
