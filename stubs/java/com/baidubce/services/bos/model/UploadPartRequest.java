/*
 * Stand-in for one part of a multipart upload: upload id e, part number f, size g, data h, progress i.
 */
package com.baidubce.services.bos.model;

import java.io.InputStream;

public class UploadPartRequest extends GenericObjectRequest {
    public String e;
    public int f;
    public long g;
    public InputStream h;
    public BosProgressCallback i;
}
