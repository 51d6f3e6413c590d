/*
 * Stand-in for the Baidu pass SDK's result code and message.
 */
package com.baidu.sapi2.result;

public class SapiResult {
    private int resultCode;
    private String resultMsg;

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
    public String getResultMsg() { return resultMsg; }
    public void setResultMsg(String resultMsg) { this.resultMsg = resultMsg; }
}
