/*
 * Stand-in for the answer to a single-request upload.
 */
package com.baidubce.services.bos.model;

public class PutObjectResponse extends BosResponse {
    private String eTag;
    private Long crc32;

    public String getETag() { return eTag; }
    public void setETag(String eTag) { this.eTag = eTag; }
    public Long getCrc32() { return crc32; }
    public void setCrc32(Long crc32) { this.crc32 = crc32; }
}
