/*
 * Stand-in for the object storage (BOS) client: a is the endpoint URI, b the HTTP client, c the
 * settings, d the service name. b builds a request for a bucket/key (path style), d copies object
 * metadata into headers, a sends a request, c lists the uploaded parts of a multipart upload.
 */
package com.baidubce.services.bos;

import com.baidubce.AbstractBceClient;
import com.baidubce.http.BceHttpClient;
import com.baidubce.http.HttpMethodName;
import com.baidubce.internal.InternalRequest;
import com.baidubce.services.bos.model.BosProgressCallback;
import com.baidubce.services.bos.model.BosResponse;
import com.baidubce.services.bos.model.GenericObjectRequest;
import com.baidubce.services.bos.model.ListPartsRequest;
import com.baidubce.services.bos.model.ListPartsResponse;
import com.baidubce.services.bos.model.ObjectMetadata;

import java.net.URI;

public class BosClient extends AbstractBceClient {
    public static final String e = "bos";

    public URI a;
    public BceHttpClient b;
    public BosClientConfiguration c;
    public String d;

    public InternalRequest b(GenericObjectRequest request, HttpMethodName method) {
        String path = "/" + request.c + "/" + (request.d.startsWith("/") ? request.d.substring(1) : request.d);
        return new InternalRequest(method, a.resolve(path));
    }

    public <T extends BosResponse> T a(InternalRequest request, Class<T> type, BosProgressCallback progress) {
        return b.execute(request, type, progress);
    }

    public ListPartsResponse c(ListPartsRequest request) {
        InternalRequest r = b(request, HttpMethodName.GET);
        r.b("uploadId", request.e);
        if (request.f >= 0) r.b("maxParts", String.valueOf(request.f));
        return a(r, ListPartsResponse.class, null);
    }

    public static void d(InternalRequest request, ObjectMetadata metadata) {
        if (metadata.g != null) request.a("Content-Type", metadata.g);
        if (metadata.b != null) request.a("x-bce-content-sha256", metadata.b);
    }
}
