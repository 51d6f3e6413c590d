/*
 * Stand-in for a single-request upload: a file (e) or a stream (f), metadata g, progress h.
 */
package com.baidubce.services.bos.model;

import java.io.File;
import java.io.InputStream;

public class PutObjectRequest extends GenericObjectRequest {
    public File e;
    public InputStream f;
    public ObjectMetadata g;
    public BosProgressCallback h;

    public PutObjectRequest(String bucketName, String key, File file, InputStream in, ObjectMetadata metadata) {
        super(bucketName, key);
        e = file;
        f = in;
        g = metadata;
    }
}
