/*
 * Stand-in for the payment SDK's result of a wallet payment: status, result text and memo.
 */
package com.yy.mobile.framework.revenuesdk.payapi.payproxy;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String resultStatus, String result, String memo) {
        this.resultStatus = resultStatus;
        this.result = result;
        this.memo = memo;
    }

    public String getResultStatus() { return resultStatus; }
    public void setResultStatus(String resultStatus) { this.resultStatus = resultStatus; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
