/*
 * One POST to the push server: protocol, host, path, query parameters and the JSON body.
 */
package com.yy.pushsvc.http;

import android.net.Uri;

public class PushHttpReq {
    public enum HttpProtocol {
        HTTP("http"), HTTPS("https");

        final String scheme;

        HttpProtocol(String scheme) {
            this.scheme = scheme;
        }
    }

    private final Uri.Builder uri;
    public final String body;

    public PushHttpReq(HttpProtocol protocol, String host, String path, String body) {
        // The host goes in as an encoded authority, so it may carry a port; the path is not
        // encoded again.
        this.uri = new Uri.Builder().scheme(protocol.scheme).encodedAuthority(host).encodedPath(path);
        this.body = body;
    }

    public PushHttpReq addParams(String key, String value) {
        // Encodes key and value; a repeated key is appended, not replaced.
        uri.appendQueryParameter(key, value);
        return this;
    }

    public String getUrl() {
        // Builds from the same builder each time, so parameters added later appear in later URLs.
        return uri.build().toString();
    }

    @Override
    public String toString() {
        return "PushHttpReq{" + getUrl() + "}";
    }
}
