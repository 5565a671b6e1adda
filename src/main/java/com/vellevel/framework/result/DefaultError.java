/*
 * Lists the error cases a reply can report, each pairing a numeric code from ErrorType with a
 * fixed English message; CmdManagerImpl attaches ERROR_INVALID_PARAMETER to a Response when it is
 * given a null request.
 */
package com.vellevel.framework.result;

public enum DefaultError {

    /**
     * Declaration order does not follow the codes: ERROR_INVALID_HMAC is third (ordinal 2) but has
     * code 2007, and ERROR_INVALID_APIKEY is fifth (ordinal 4) with code 2003, so map codes
     * through type, never through ordinal.
     */
    ERROR_INVALID_PARAMETER(ErrorType.ERROR_INVALID_PARAMETER,
            "parameter is invalid."), ERROR_INVALID_SVT(
            ErrorType.ERROR_INVALID_SVT, "SVT is invalid."), ERROR_INVALID_HMAC(
            ErrorType.ERROR_INVALID_HMAC, "HMAC is invalid."), ERROR_INVALID_REQEUST_CREATE_MILLIS(
            ErrorType.ERROR_INVALID_REQEUST_CREATE_MILLIS, "ReqeustCreateMillis is invalid."), ERROR_INVALID_APIKEY(
            ErrorType.ERROR_INVALID_APIKEY, "API_KEY is invalid."), ERROR_INVALID_CMD(
            ErrorType.ERROR_INVALID_CMD, "CMD is invalid."), ERROR_NOT_READY_CMD(
            ErrorType.ERROR_NOT_READY_CMD, "CMD is not ready."), ERROR_NOT_REGISTERED_DEVICEKEY(
            ErrorType.ERROR_NOT_REGISTERED_DEVICEKEY,
            "The DEVICE_KEY is not registered ."), ERROR_NOT_REGISTERED_APPKEY(
            ErrorType.ERROR_NOT_REGISTERED_APPKEY, "The APP_KEY is not registered ."), ERROR_SERVER_EXCEPTION(
            ErrorType.ERROR_SERVER_EXCEPTION, "Internal server error.");

    public int type;
    public String message;

    DefaultError(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Codes 2001 to 2009 cover request and registration problems, and 3001 the internal server
     * exception.
     */
    public static class ErrorType {
        public static final int ERROR_INVALID_PARAMETER = 2001;
        public static final int ERROR_INVALID_SVT = 2002;
        public static final int ERROR_INVALID_HMAC = 2007;
        public static final int ERROR_INVALID_REQEUST_CREATE_MILLIS = 2008;
        public static final int ERROR_INVALID_APIKEY = 2003;
        public static final int ERROR_INVALID_CMD = 2004;

        public static final int ERROR_NOT_READY_CMD = 2005;

        public static final int ERROR_NOT_REGISTERED_DEVICEKEY = 2006;
        public static final int ERROR_NOT_REGISTERED_APPKEY = 2009;
        public static final int ERROR_SERVER_EXCEPTION = 3001;
    }
}
