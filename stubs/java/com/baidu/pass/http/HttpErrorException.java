/*
 * Stand-in for the Baidu pass SDK's HTTP error.
 */
package com.baidu.pass.http;

public class HttpErrorException extends Exception {
    public final int statusCode;

    public HttpErrorException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
