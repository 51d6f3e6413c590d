/*
 * Stand-in for an object storage answer: HTTP status, ETag (metadata k, quotes removed), content
 * CRC32 (metadata l) and body; subclasses read their fields from the JSON body.
 */
package com.baidubce.services.bos.model;

public class BosResponse {
    public static class Metadata {
        public String k;
        public Long l;
    }

    private final Metadata metadata = new Metadata();
    private Integer httpResponse;
    private String serverCallbackReturnBody;

    public void parse(int status, String eTag, String crc32, String body) {
        httpResponse = status;
        metadata.k = eTag == null ? null : eTag.replace("\"", "");
        metadata.l = crc32 == null || crc32.isEmpty() ? null : Long.parseLong(crc32);
        serverCallbackReturnBody = body;
    }

    public Metadata getMetadata() { return metadata; }
    public Integer getHttpResponse() { return httpResponse; }
    public void setHttpResponse(Integer httpResponse) { this.httpResponse = httpResponse; }
    public String getServerCallbackReturnBody() { return serverCallbackReturnBody; }
    public void setServerCallbackReturnBody(String body) { serverCallbackReturnBody = body; }
}
