/*
 * Stand-in for the end of a multipart upload; e is the upload id.
 */
package com.baidubce.services.bos.model;

public class CompleteMultipartUploadRequest extends GenericObjectRequest {
    public String e;

    public CompleteMultipartUploadRequest(String bucketName, String key, String uploadId) {
        super(bucketName, key);
        e = uploadId;
    }
}
