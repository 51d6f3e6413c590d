/*
 * Stand-in for an NDI sender: with no NDI runtime no sender is created (handle 0, no receivers).
 */
package com.yy.yyndi;

public class yyNdiSend {
    /** Native sender handle; 0 when no sender exists. */
    public long a;

    public yyNdiSend(String sourceName, String groups) {
    }

    /** Destroys the sender. */
    public void a() {
        a = 0;
    }

    public int getReceiverCount() {
        return 0;
    }
}
