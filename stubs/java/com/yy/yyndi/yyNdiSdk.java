/*
 * Stand-in for the NDI (network video output) runtime: it is not available here, so init fails.
 */
package com.yy.yyndi;

public class yyNdiSdk {
    /** The shared runtime instance. */
    public static yyNdiSdk a;

    /** Starts the runtime; false when it cannot run. */
    public boolean a() {
        return false;
    }
}
