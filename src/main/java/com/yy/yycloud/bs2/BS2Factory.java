/*
 * Singleton INSTANCE holding a public executor field that starts as null.
 */
package com.yy.yycloud.bs2;

import java.util.concurrent.ExecutorService;

public class BS2Factory {

    public static final BS2Factory INSTANCE = new BS2Factory();

    public ExecutorService executor;
}
