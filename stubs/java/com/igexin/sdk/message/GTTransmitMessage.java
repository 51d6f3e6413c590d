/*
 * Stand-in for a Getui pass-through message.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    public String appid, taskId, messageId, pkgName;
    public byte[] payload;

    public String getAppid() { return appid; }
    public String getTaskId() { return taskId; }
    public String getMessageId() { return messageId; }
    public String getPkgName() { return pkgName; }
    public byte[] getPayload() { return payload; }
}
