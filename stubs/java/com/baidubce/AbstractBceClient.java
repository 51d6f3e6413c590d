/*
 * Stand-in for the cloud storage SDK's client base (BOS object storage over HTTP).
 */
package com.baidubce;

public abstract class AbstractBceClient {
}
