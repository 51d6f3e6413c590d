/*
 * Holds one static raw-typed HashMap shared by every user of the class.
 */
package com.yy.mobile.proxy;

import java.util.HashMap;

public class ProxyManager {

    public static final HashMap proxies = new HashMap();

    public ProxyManager() {
    }

}
