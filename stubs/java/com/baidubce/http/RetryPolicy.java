/*
 * Stand-in for the cloud storage SDK's retry policy; the stand-in client sends each request once
 * (a is the default policy).
 */
package com.baidubce.http;

public interface RetryPolicy {
    RetryPolicy a = new RetryPolicy() {
    };
}
