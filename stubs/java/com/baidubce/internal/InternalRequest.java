/*
 * Stand-in for the cloud storage SDK's request on the wire: method, URI, query parameters, headers
 * (b) and body (e). a adds a header, b adds a query parameter.
 */
package com.baidubce.internal;

import com.baidubce.http.HttpMethodName;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

public class InternalRequest {
    public final HttpMethodName method;
    public final URI uri;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> b = new LinkedHashMap<>();
    public RestartableInputStream e;

    public InternalRequest(HttpMethodName method, URI uri) {
        this.method = method;
        this.uri = uri;
    }

    public void a(String name, String value) {
        b.put(name, value);
    }

    public void b(String name, String value) {
        params.put(name, value);
    }
}
