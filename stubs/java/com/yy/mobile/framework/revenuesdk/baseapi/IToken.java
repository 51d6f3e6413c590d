/*
 * Stand-in for the payment SDK's sign-in token provider, asked again when a token has expired.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

public interface IToken {
    String onUpdateToken();
}
