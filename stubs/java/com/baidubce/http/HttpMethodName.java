/*
 * Stand-in for the cloud storage SDK's HTTP methods.
 */
package com.baidubce.http;

public enum HttpMethodName {
    GET, PUT, POST, DELETE, HEAD
}
