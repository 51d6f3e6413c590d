/*
 * Stand-in for the analytics SDK's listener: tells the SDK the signed-in user id.
 */
package com.yy.hiidostatis.api;

public interface OnStatisListener {
    long getCurrentUid();
}
