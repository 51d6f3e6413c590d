/*
 * Stand-in for the cloud storage SDK's content type lookup by file name.
 */
package com.baidubce.util;

import java.net.URLConnection;

public class Mimetypes {
    private static final Mimetypes INSTANCE = new Mimetypes();

    public static Mimetypes a() {
        return INSTANCE;
    }

    public String b(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "application/octet-stream" : type;
    }
}
