/*
 * Stand-in for the device risk-identity library: it has no native part here (version 0) and
 * ignores the ids it is given.
 */
package com.dw.android.itna;

public class DwItna {
    public static int getKVersion() {
        return 0;
    }

    public static void setHdid(String id) {
    }

    public static void setOAID(String id) {
    }

    public static void setBdId(String appId, String id) {
    }
}
