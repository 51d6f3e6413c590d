/*
 * Stand-in for the sign-in SDK's integer helper.
 */
package com.yy.udbauth.yyproto.utils;

public class IntegerUtil {
    /** The 32 bits of v read as an unsigned number. */
    public static long getUnsignedInt(int v) {
        return v & 0xFFFFFFFFL;
    }
}
