/*
 * Stand-in for the answer to the start of a multipart upload: its upload id.
 */
package com.baidubce.services.bos.model;

import org.json.JSONObject;

public class InitiateMultipartUploadResponse extends BosResponse {
    private String uploadId;

    @Override
    public void parse(int status, String eTag, String crc32, String body) {
        super.parse(status, eTag, crc32, body);
        try {
            uploadId = new JSONObject(body).getString("uploadId");
        } catch (Exception e) {
            throw new IllegalStateException("bad initiate multipart upload answer: " + body, e);
        }
    }

    public String getUploadId() { return uploadId; }
}
