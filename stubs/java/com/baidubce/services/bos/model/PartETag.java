/*
 * Stand-in for an uploaded part: number a, ETag b.
 */
package com.baidubce.services.bos.model;

public class PartETag {
    public int a;
    public String b;
}
