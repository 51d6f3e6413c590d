/*
 * Stand-in for a Baidu pass account.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String displayname;
}
