/*
 * Host of the push report server. It comes from the setting yypush.report.host (a system
 * property); without one the requests go to this machine.
 */
package com.yy.pushsvc.http;

public class PushHostCreator {
    public static String getReportHost(String packageName, boolean isTest) {
        return System.getProperty("yypush.report.host", "localhost");
    }
}
