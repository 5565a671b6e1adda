/*
 * Reply code strings: result codes with the same values as CommConst.ResultValue, plus
 * single-letter update and download types.
 */
package com.vellevel.framework.result;

public class HttpResult {

    public static final String SUCCESS		= "0";
    public static final String FAIL			= "1";
    public static final String ERROR		= "-1";

    public static final String UPDATE_TYPE_SILENCE_UPDATE 	= "S";
    public static final String UPDATE_TYPE_FORCE_UPDATE 	= "F";
    public static final String UPDATE_TYPE_RECOMMEND_UPDATE = "R";
    public static final String UPDATE_TYPE_NON_UPDATE 		= "N";



    /**
     * "F" also means force update above, so the field it was read from decides its meaning.
     */
    public static final String DOWNLOAD_TYPE_ALL_DATA_UPDATE		= "F";
    public static final String DOWNLOAD_TYPE_PATCH_DATA_UPDATE 		= "A";
    public static final String DOWNLOAD_TYPE_NO_UPDATE 				= "N";
}
