/*
 * Stand-in for the payment SDK's transport kinds.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

public enum ProtocolType {
    UNKNOW, HTTP, SERVICE
}
