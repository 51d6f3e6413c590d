/*
 * Stand-in for the object storage client settings; t is the buffer size for streams of unknown length.
 */
package com.baidubce.services.bos;

import com.baidubce.BceClientConfiguration;

public class BosClientConfiguration extends BceClientConfiguration {
    public int t;
}
