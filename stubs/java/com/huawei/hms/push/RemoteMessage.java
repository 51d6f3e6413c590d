/*
 * Stand-in for a Huawei push message; only the data text is carried.
 */
package com.huawei.hms.push;

/**
 * Every getter except getData returns null or zero in this stub, while Huawei's RemoteMessage
 * returns the received message's fields.
 */
public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() { return data; }
    public String getCollapseKey() { return null; }
    public String getFrom() { return null; }
    public String getTo() { return null; }
    public String getMessageId() { return null; }
    public String getMessageType() { return null; }
    public long getSentTime() { return 0; }
    public int getTtl() { return 0; }
    public int getSendMode() { return 0; }
    public int getReceiptMode() { return 0; }
    public int getOriginalUrgency() { return 0; }
    public int getUrgency() { return 0; }
    public String getToken() { return null; }
}
