/*
 * Stand-in for listing the parts of a multipart upload: upload id e, at most f parts (-1: all).
 */
package com.baidubce.services.bos.model;

public class ListPartsRequest extends GenericObjectRequest {
    public String e;
    public int f = -1;

    public ListPartsRequest(String bucketName, String key, String uploadId) {
        super(bucketName, key);
        e = uploadId;
    }
}
