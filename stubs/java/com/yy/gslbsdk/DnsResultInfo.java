/*
 * Stands in for the GSLB HTTP-DNS answer: the addresses found for a host.
 */
package com.yy.gslbsdk;

public class DnsResultInfo {
    public String[] mIps = new String[0];
}
