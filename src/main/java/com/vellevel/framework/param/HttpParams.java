package com.vellevel.framework.param;

/*
 * Download Type
 : * F - full Down
 : * N - no Down
 : * A - 패치 허용
 */
public class HttpParams {

    /**
     * Wire keys often differ from constant names. For example, RESOURCE is sent as "resrce",
     * DESCRIPTIOIN as "dc" and DOWNLOAD_DB_TYPE as "dbType". Match on the value, not the name.
     */
    public static final String STATUS						= "status";
    public static final String RESOURCE						= "resrce";
    public static final String APP							= "app";					// appName

    /**
     * Matches Request's deprecated svt field and DefaultError.ERROR_INVALID_SVT.
     */
    public static final String SVT							= "svt";					// 솔루션 버전
    public static final String APP_VERSION 					= "appVersion";				//앱 버전
    public static final String CNT							= "cnt";
    public static final String DESCRIPTIOIN					= "dc";		        		// 설명
    public static final String DEVICE_MODEL					= "deviceModel";			// 디바이스 모델명
    public static final String BLTH_MAC						= "blthMac";				// 블루투스 MAC
    public static final String WIFI_MAC						= "wifiMac";				// 와이파이 MAC
    public static final String EXCEPTION_LIST				= "exceptionList";			// 예외처리 리스트

    public static final String REQUEST_AUTHENTICATION       = "reqAuthentication";      //인가
    public static final String EMAIL						= "email";
	
	/*
	* Provfile
	*/
    public static final String PACKAGE_NM					= "packageNm";				// App Package
    public static final String APP_HASH					    = "appHash";				// APP HASH
    public static final String URL_HASH						= "urlHash";
    public static final String UPLOAD_HASH					= "uploadHash";
    public static final String URL							= "url";
    public static final String MSG							= "msg";
    public static final String DEVICE_KEY					= "deviceKey";
    public static final String CERTIFICATE					= "certificate";
    public static final String HASH							= "hash";

	/*
    * Version
	*/
    public static final String VERSION						= "version";
    /**
     * Values come from HttpResult's UPDATE_TYPE constants: S, F, R or N.
     */
    public static final String UPDATE_TYPE					= "updateType";				// 업데이트 타입 R, F ....
    /**
     * Values come from HttpResult's DOWNLOAD_TYPE constants: F for full data, A for patch, N for
     * no download.
     */
    public static final String DOWNLOAD_TYPE				= "downloadType";           // F, A, N .... Down Type
	
	/*
	*  Vaccine
	*/
    public static final String DOWNLOAD_DB_TYPE				= "dbType";
	
	/*
	* Vaccine Event Menu
	*/
    public static final String IS_ENABLE_EVENT_MENU			= "enableEventMenu";
	/*
	*유저설문조사등록
	*/
    public static final String FBTYPE						= "fbtype";
    public static final String REASON						= "reason";

	/*
	* BackupInfo Parameter
	 */
    public static final String IS_ENCRYPTION				= "encryption";
    public static final String IS_COMPRESSION				= "compression";
	
	/*
	* Lang Pack
	*/
    public static final String LANG_CD				= "langCd";
    public static final String LOCALE 				= "locale";
	
	/*
	* APK Down Load
	*/
    public static final String REVISION				= "revision";
    public static final String NOW_REVISION			= "nowRevision";
	
	/*
	*  사용자 App 관련 파라메터
	*/
    public static final String LIST                 = "list";
    public static final String API_KEY				= "apiKey";
    public static final String API_LV				= "apiLv";
}
