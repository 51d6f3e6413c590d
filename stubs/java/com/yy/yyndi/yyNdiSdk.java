/*
 * Stand-in for the NDI (network video output) runtime. The runtime here serves senders on this
 * machine only (see yyNdiSend), so starting it succeeds.
 */
package com.yy.yyndi;

public class yyNdiSdk {
    /** The shared runtime instance. */
    public static yyNdiSdk a;

    /** Starts the runtime; false when it cannot run. */
    public boolean a() {
        return true;
    }
}
