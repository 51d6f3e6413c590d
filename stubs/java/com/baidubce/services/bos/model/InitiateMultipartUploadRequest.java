/*
 * Stand-in for the start of a multipart upload; e is the object metadata.
 */
package com.baidubce.services.bos.model;

public class InitiateMultipartUploadRequest extends GenericObjectRequest {
    public ObjectMetadata e;

    public InitiateMultipartUploadRequest(String bucketName, String key) {
        super(bucketName, key);
    }
}
