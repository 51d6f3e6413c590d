/*
 * Empty outer class with an empty nested RES class.
 */
package com.yy.yycloud.bs2;

public class BS2Consts {

    public static class RES {
    }
}
