package com.hikvision.hikconnect.sdk.exception;

/**
 * A failed request: the error code, its description and what the answer carried, if anything.
 */
public class ExtraException extends Exception {

    private final int errorCode;
    private final String resultDes;
    private final Object object;

    public ExtraException(int errorCode, String resultDes, Object object) {
        super(errorCode + " " + resultDes);
        this.errorCode = errorCode;
        this.resultDes = resultDes == null ? "" : resultDes;
        this.object = object;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getResultDes() {
        return resultDes;
    }

    public Object getObject() {
        return object;
    }
}
