/*
 * Stand-in for the Baidu pass SDK's request priority.
 */
package com.baidu.pass.http;

public enum ReqPriority {
    LOW, NORMAL, HIGH, IMMEDIATE
}
