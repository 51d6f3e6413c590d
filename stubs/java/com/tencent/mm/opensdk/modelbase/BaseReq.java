/*
 * Stand-in for a WeChat SDK request.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
