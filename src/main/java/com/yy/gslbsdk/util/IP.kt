/*
 * The IP stack NetStackCheck finds on the device: none, IPv4 only, IPv6 only, or both.
 */
package com.yy.gslbsdk.util

enum class IP {
    NONE,
    IPV4_ONLY,
    IPV6_ONLY,
    IPV6_V4
}
