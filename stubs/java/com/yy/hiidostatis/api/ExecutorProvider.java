/*
 * Stand-in for the analytics SDK's shared executor: it has none to lend, so callers use their own.
 */
package com.yy.hiidostatis.api;

import unnamed.IyyTaskExecutor;

public class ExecutorProvider {
    public static IyyTaskExecutor getIyyTaskExecutor() {
        return null;
    }
}
