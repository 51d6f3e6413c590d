/*
 * Stand-in for the object storage progress callback: bytes sent so far of the total (-1 if unknown).
 */
package com.baidubce.services.bos.model;

public interface BosProgressCallback {
    void onProgress(long currentSize, long totalSize);
}
