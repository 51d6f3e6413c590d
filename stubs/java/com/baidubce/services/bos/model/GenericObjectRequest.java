/*
 * Stand-in for an object storage request on one object: bucket c, key d (b and c set them).
 */
package com.baidubce.services.bos.model;

public class GenericObjectRequest {
    public String c;
    public String d;

    public GenericObjectRequest() {
    }

    public GenericObjectRequest(String bucketName, String key) {
        c = bucketName;
        d = key;
    }

    public void b(String bucketName) {
        c = bucketName;
    }

    public void c(String key) {
        d = key;
    }
}
