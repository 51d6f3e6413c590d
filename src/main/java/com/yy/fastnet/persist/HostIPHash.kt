/*
 * Immutable pair of an hs value and its ips, compared by both fields.
 */
package com.yy.fastnet.persist

data class HostIPHash(val hs: String, val ips: String)
