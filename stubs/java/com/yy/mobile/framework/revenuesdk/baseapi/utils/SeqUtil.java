/*
 * Stand-in for the payment SDK's request sequence helper.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.utils;

public class SeqUtil {
}
