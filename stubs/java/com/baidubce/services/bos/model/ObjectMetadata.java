/*
 * Stand-in for object metadata: SHA-256 of the content (b), content length (e, -1 when unknown)
 * and content type (g).
 */
package com.baidubce.services.bos.model;

public class ObjectMetadata {
    public String b;
    public long e = -1;
    public String g;
}
