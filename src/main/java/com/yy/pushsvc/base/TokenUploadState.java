/*
 * A channel token and whether the push server has confirmed it.
 */
package com.yy.pushsvc.base;

public class TokenUploadState {
    private final String token;
    private final boolean isUploaded;

    public TokenUploadState(String token, boolean isUploaded) {
        this.token = token;
        this.isUploaded = isUploaded;
    }

    public String getToken() {
        return token;
    }

    public boolean getIsUploaded() {
        return isUploaded;
    }
}
