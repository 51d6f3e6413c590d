/*
 * One (first, second) pair of strings from a streaming-library notification, e.g. a PC's key and
 * its addresses in a virtual-camera server query reply.
 */
package com.calronex.helper;

public class StringPair {
    public String first;
    public String second;
}
