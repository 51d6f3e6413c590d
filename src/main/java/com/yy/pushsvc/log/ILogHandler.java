/*
 * Takes the push SDK's log lines (PushLog.inst().init).
 */
package com.yy.pushsvc.log;

public interface ILogHandler {
    void i(String content);
}
