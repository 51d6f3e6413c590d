/*
 * Stand-in for the payment SDK's event reporter.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.reporter;

public interface IReporter {
}
