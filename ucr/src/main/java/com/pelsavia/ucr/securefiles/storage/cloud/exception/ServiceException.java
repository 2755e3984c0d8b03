/*
 * Carries the HTTP status and transaction id of a failed service reply alongside the message;
 * toStringForLogging puts all three on one line.
 */
package com.pelsavia.ucr.securefiles.storage.cloud.exception;

public class ServiceException extends ClientException
{
    private static final long serialVersionUID = 1L;
    private int httpStatusCode;
    /**
     * Exposed as the request id through getRequestId and setRequestId; every construction in
     * UploadStreamSegmentUtil passes null here.
     */
    private String transactionId;

    /**
     * Leaves the status at 0 and the transaction id null.
     */
    public ServiceException()
    {
    }

    public ServiceException(int httpStatusCode, String transactionId, String errorMessage)
    {
        super(errorMessage);

        this.httpStatusCode = httpStatusCode;
        this.transactionId = transactionId;
    }

    /**
     * Sets only the message, so the status stays 0.
     */
    public ServiceException(String errorMessage)
    {
        super(errorMessage);
    }

    public int getHttpStatusCode() { return httpStatusCode; }
    public void setHttpStatusCode(int httpStatusCode) { this.httpStatusCode = httpStatusCode; }

    public String getRequestId() { return transactionId; }
    public void setRequestId(String requestId) { this.transactionId = requestId; }


    @Override
    public String toStringForLogging()
    {
        // Status 404 with no id gives a line starting "httpStatus code: 404, transactionId: null".
        return "httpStatus code: " + httpStatusCode + ", transactionId: " + transactionId + ", message: " + getMessage();
    }

}
