/*
 * Stand-in for the Baidu pass SDK's one-tap sign-in result.
 */
package com.baidu.sapi2.result;

public class OneKeyLoginResult extends SapiResult {
    public boolean enable;
    public String encryptPhoneNum;
}
