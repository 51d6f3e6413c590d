/*
 * Stand-in for the answer to the end of a multipart upload.
 */
package com.baidubce.services.bos.model;

import org.json.JSONObject;

public class CompleteMultipartUploadResponse extends BosResponse {
    private String bucketName;
    private String eTag;
    private Long crc32;

    @Override
    public void parse(int status, String eTag, String crc32, String body) {
        super.parse(status, eTag, crc32, body);
        try {
            this.eTag = new JSONObject(body).optString("eTag", getMetadata().k);
        } catch (Exception e) {
            this.eTag = getMetadata().k;
        }
    }

    public String getETag() { return eTag; }
    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public Long getCrc32() { return crc32; }
    public void setCrc32(Long crc32) { this.crc32 = crc32; }
}
