/*
 * Stand-in for a payment server reply: the command and its JSON body for either transport.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.protocolbase;

public class PSCIMessageResponse {
    public int cmd;
    public String httpJson;
    public String serviceJson;
}
