package com.hikvision.hikconnect.sdk.restful.exception;

import com.hikvision.hikconnect.sdk.exception.ExtraException;

/**
 * An error code that the cloud answered.
 */
public class YSNetSDKException extends ExtraException {

    public YSNetSDKException(int errorCode, String resultDes, Object object) {
        super(errorCode, resultDes, object);
    }
}
