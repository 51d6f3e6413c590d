/*
 * Stand-in for the cloud storage SDK's request body stream that can be read again from the start.
 */
package com.baidubce.internal;

import java.io.InputStream;

public abstract class RestartableInputStream extends InputStream {
    public abstract void restart();
}
