/*
 * Stand-in for the payment SDK's origin of a pay error.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

public enum PayErrorSource {
    Server, WeiXin, ZhiFuBao, GooglePLay
}
