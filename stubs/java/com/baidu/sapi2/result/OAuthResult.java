/*
 * Stand-in for the Baidu pass SDK's OAuth token result.
 */
package com.baidu.sapi2.result;

public class OAuthResult extends SapiResult {
    public String accessToken;
    public String openid;
}
