/*
 * Stand-in for the cloud storage SDK's error answered by the service (or found before sending).
 */
package com.baidubce;

public class BceServiceException extends BceClientException {
    public enum ErrorType {
        Client, Service, Unknown
    }

    private int statusCode;
    private String errorCode;
    private ErrorType errorType = ErrorType.Unknown;

    public BceServiceException(String message) {
        super(message);
    }

    public int getStatusCode() { return statusCode; }
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public ErrorType getErrorType() { return errorType; }
    public void setErrorType(ErrorType errorType) { this.errorType = errorType; }

    /**
     * Unlike the BCE SDK, whose message also gives the request ID, this stub leaves it out.
     */
    @Override
    public String getMessage() {
        return super.getMessage() + " (Status Code: " + statusCode + "; Error Code: " + errorCode + ")";
    }
}
