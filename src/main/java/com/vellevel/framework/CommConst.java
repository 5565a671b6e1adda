/*
 * Groups string constants shared across the framework into nested holder classes; ResultValue
 * supplies the result codes that CmdManagerImpl writes into a Response, using the same strings as
 * HttpResult.
 */
package com.vellevel.framework;

public class CommConst {

    public static final String SOLUTION_NAME_SECURITY_TODAY = "SECURITYTODAY-APP";

    /*
     * App Function
     */
    public static class AppFunction {
        public static final String LANG_PACK        = "langPack";
        public static final String BATTERY_SAVER    = "batterySaver";
        public static final String MEMORY_BOOSTER   = "memoryBooster";
        public static final String FILE_CLEAN       = "fileClean";
    }
    /*
     * HTTP_RESULT_VALUE
     */
    public static class ResultValue {
        /**
         * Codes are strings, not numbers; CmdManagerImpl.perform sets ERROR ("-1") when it is
         * given a null request.
         */
        public static final String SUCCESS = "0";
        public static final String FAIL = "1";
        public static final String ERROR = "-1";
    }
    /*
     * DB_TYPE 정보
     */
    public static class VaccineDbType {
        public static final String H2 = "H2";
        public static final String SQLITE = "SQLITE";
    }

}
