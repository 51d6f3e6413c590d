/*
 * Stand-in for the answer to one part: number a, ETag b.
 */
package com.baidubce.services.bos.model;

public class UploadPartResponse {
    public int a;
    public String b;
}
