/*
 * Defines the schema of the local SQLite database "app.idb" at version 5 and the thin row
 * operations that DatabaseAccess calls. onCreate builds all 13 tables. onUpgrade creates only the
 * tables that later versions added, and it rebuilds LANG_PACK. Because the table definitions
 * appear both in onCreate and in onUpgrade, a schema change has to be made in both places to keep
 * new and upgraded databases the same. insertRow and deleteRows synchronize on the helper
 * instance, and the two query methods do not.
 */
package com.vellevel.securitytoday.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellevel.scan.api.database.BaseDatabaseHelper;
import com.vellevel.securitytoday.util.SecurityLog;

public class DatabaseHelper extends BaseDatabaseHelper {

    /**
     * Created on the first getInstance call and then reused, so any context passed on later calls
     * is ignored.
     */
    private static DatabaseHelper instance = null;

    public static DatabaseHelper getInstance(Context context) {
        if(null == instance) {
            // The version 5 here must match the highest threshold handled in onUpgrade, which is
            // oldVersion < 5.
            instance = new DatabaseHelper(context, "app.idb", 5);
        }        
        
        return instance;
    }
    
    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, version);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
		// 배터리정보
		String query;
		// Every statement uses IF NOT EXISTS, so onCreate leaves any table that already exists
		// untouched.
		query = "CREATE TABLE IF NOT EXISTS BATTERY_INFO ("
			+ "_id integer primary key autoincrement , "
			+ "TIME text , "
			+ "LEVEL text , "
			+ "PLUGED text , "
			+ "SCALE text , "
			+ "MEM text , "
			+ "TEMP text "
			+ ");";
        db.execSQL(query);       
        SecurityLog.debug(query);

		// 앱 프로텍션 리스트
		query = "CREATE TABLE IF NOT EXISTS APP_PROTECTION ("
			+ "_id integer primary key autoincrement , "
			+ "PACKAGE_NAME text , "
			+ "TIME text "				// 프로텍션 해제 시간
			+ ");";
		db.execSQL(query);
		SecurityLog.debug(query);
		
		// 앱 매니지먼트 리스트
		query = "CREATE TABLE IF NOT EXISTS APP_MANAGEMENT ("
			+ "_id integer primary key autoincrement , "
			+ "PACKAGE_NAME text , "
			+ "TIME text , "				// 최종 업데이트
			+ "STATUS integer "			// 매니지먼트 상태
			+ ");";
		db.execSQL(query);
		SecurityLog.debug(query);

		// 액티비티 로그
		query = "CREATE TABLE IF NOT EXISTS ACTIVITY_LOG ("
			+ "_id integer primary key autoincrement , "
			+ "TIME "
			+ "DATE DEFAULT (datetime('now','localtime')), "
			+ "FUNCTION_CODE integer , "
			+ "ACTION_CODE integer , "
			+ "VALUE text "
			+ ");";
		// TIME is declared DATE with a default, so an insert that leaves TIME out stores the local
		// insertion time as text like '2000-01-01 12:00:00'.
		db.execSQL(query);
		SecurityLog.debug(query);

		// 체크 예외 리스트
		query = "CREATE TABLE IF NOT EXISTS CHECK_EXCEPTION"
				+ " (PACKAGE_NM TEXT, "
				+ "UPDATE_DT DATE DEFAULT (datetime('now','localtime'))"
				+ ");";
		// There is no primary key, so the same PACKAGE_NM can be stored more than once, with only
		// the implicit rowid telling the rows apart.
		db.execSQL(query);
		SecurityLog.debug(query);

		// 분석 히스토리
		query = "CREATE TABLE IF NOT EXISTS ANALS_HIST"
				+ " (_id TEXT primary key , "
				+ "ANALS_DT DATE DEFAULT (datetime('now','localtime')),"
				+ "ANALS_TYPE integer);";
		// _id is a TEXT primary key, not autoincrement, so every insert must supply a unique _id.
		db.execSQL(query);
		SecurityLog.debug(query);

		// 모니터링 히스토리
		query = "CREATE TABLE IF NOT EXISTS APP_DETECT_HIST"
				+ " (_id integer primary key autoincrement , "
				+ "HASH TEXT ,"
				+ "DETECT_DT DATE DEFAULT (datetime('now','localtime')),"
				+ "ANALS_ID TEXT NOT NULL, "
				+ "DETECT_TYPE integer);";
		// ANALS_ID is TEXT NOT NULL, the same type as ANALS_HIST._id, but no foreign key is
		// declared, so SQLite does not check that the value exists there. An insert without
		// ANALS_ID fails, and insert returns -1.
		db.execSQL(query);
		SecurityLog.debug(query);

		// 분석 보고서
		query = "CREATE TABLE IF NOT EXISTS APP_ANALS_REPORT"
				+ " (_id integer primary key autoincrement , "
				+ "REPORT_STATUS INTEGER , "
				+ "HASH TEXT , "
				+ "REPORT_DT DATE DEFAULT (datetime('now','localtime')),"
				+ "ANALS_ID TEXT NOT NULL);";
		db.execSQL(query);
		SecurityLog.debug(query);

		// 앱 정보
		query = "CREATE TABLE IF NOT EXISTS APP_INFO"
				+ " (HASH TEXT primary key, "
				+ "PACKAGE_NM TEXT, "
				+ "IS_DELETE INTEGER DEFAULT 0, "
				+ "UPDATE_DT DATE DEFAULT (datetime('now','localtime'))"
				+ ");";
		// HASH is the primary key, so inserting a hash that already exists breaks the constraint
		// and insert returns -1 instead of replacing the row.
		db.execSQL(query);
		SecurityLog.debug(query);

		// 예외 정보
		query = "CREATE TABLE IF NOT EXISTS EXCEPTION_INFO"
				+ " (_ID integer primary key autoincrement , "
				+ "EXT_VALUE TEXT, "
				+ "EXT_DESC TEXT, "
				+ "EXT_TYPE INTEGER DEFAULT 0, "
				+ "REG_DT DATE DEFAULT (datetime('now','localtime'))"
				+ ");";
		db.execSQL(query);
		SecurityLog.debug(query);

		// 언어팩 관리 테이블 생성
		query = "CREATE TABLE IF NOT EXISTS LANG_PACK"
				+ " (LANG_CD TEXT NOT NULL, "
				+ "RESOURCE TEXT,"
				+ "LOCALE TEXT NOT NULL,"
				+ "PRIMARY KEY (LANG_CD , LOCALE)"
				+ ");";
		// The composite key allows one row per (LANG_CD, LOCALE) pair: one LANG_CD with two
		// locales is accepted, but repeating both values is rejected.
		db.execSQL(query);
		SecurityLog.debug(query);

		// function OPTION saved 관리 테이블 생성
		query = "CREATE TABLE IF NOT EXISTS FUNCTION_OPTION"
				+ " (_ID INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "TYPE INTEGER,"
				+ "OPTION TEXT,"
				+ "VALUE TEXT,"
				+ "DATA_1 TEXT, "
				+ "DATA_2 TEXT, " // 불필요한 컬럼 삭제 하는 것을 고려해주세요.
				+ "DATA_3 TEXT);";
		db.execSQL(query);
		SecurityLog.debug(query);

		// 버전 관리 테이블 생성
		query = "CREATE TABLE IF NOT EXISTS VERSION_INFO"
				+ " (_ID INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "TYPE INTEGER,"
				+ "VERSION TEXT,"
				+ "UPDATE_DT long);";
		// The type name long gives UPDATE_DT NUMERIC affinity under SQLite's rules, so integer
		// values are kept as integers.
		db.execSQL(query);
		SecurityLog.debug(query);
    }

    /**
     * The branches are separate ifs, so one call runs, in order, every branch whose threshold
     * oldVersion is below. For example, oldVersion 1 runs every step, and oldVersion 3 creates
     * the three tables of the version 4 branch and then rebuilds LANG_PACK.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	if(oldVersion < 2) {
    		// 체크 예외 리스트
    		String query = "CREATE TABLE IF NOT EXISTS CHECK_EXCEPTION"
    				+ " (PACKAGE_NM TEXT, "
    				+ "UPDATE_DT DATE DEFAULT (datetime('now','localtime'))"
    				+ ");";
    		db.execSQL(query);
    		SecurityLog.debug(query);
    	}
    	if(oldVersion < 3) {
    		// 예외 정보
    		String query = "CREATE TABLE IF NOT EXISTS EXCEPTION_INFO"
    				+ " (_ID integer primary key autoincrement , "
    				+ "EXT_VALUE TEXT, "				
    				+ "EXT_DESC TEXT, "				
    				+ "EXT_TYPE INTEGER DEFAULT 0, "
    				+ "REG_DT DATE DEFAULT (datetime('now','localtime'))"
    				+ ");";
    		db.execSQL(query);    		
    		SecurityLog.debug(query);
    	}
		// These three statements must stay identical to their counterparts in onCreate.
		if(oldVersion < 4) {
			// 언어팩 관리 테이블 생성
			String query = "CREATE TABLE IF NOT EXISTS LANG_PACK"
					+ " (LANG_CD TEXT NOT NULL, "
					+ "RESOURCE TEXT,"
					+ "LOCALE TEXT NOT NULL,"
					+ "PRIMARY KEY (LANG_CD , LOCALE)"
					+ ");";
			db.execSQL(query);
			SecurityLog.debug(query);

			// function OPTION saved 관리 테이블 생성
			query = "CREATE TABLE IF NOT EXISTS FUNCTION_OPTION"
					+ " (_ID INTEGER PRIMARY KEY AUTOINCREMENT , "
					+ "TYPE INTEGER,"
					+ "OPTION TEXT,"
					+ "VALUE TEXT,"
					+ "DATA_1 TEXT, "
					+ "DATA_2 TEXT, " // 불필요한 컬럼 삭제 하는 것을 고려해주세요.
					+ "DATA_3 TEXT);";
			db.execSQL(query);
			SecurityLog.debug(query);

			// 버전 관리 테이블 생성
			query = "CREATE TABLE IF NOT EXISTS VERSION_INFO"
					+ " (_ID INTEGER PRIMARY KEY AUTOINCREMENT , "
					+ "TYPE INTEGER,"
					+ "VERSION TEXT,"
					+ "UPDATE_DT long);";
			db.execSQL(query);
			SecurityLog.debug(query);
		}
		// IF NOT EXISTS alone would keep an existing LANG_PACK with its rows, so the table is
		// dropped first and every stored language pack row is lost.
		if(oldVersion < 5) {
			// 언어팩 관리 테이블 Drop
			String dropQuery = "DROP TABLE IF EXISTS LANG_PACK ;";

			// 언어팩 관리 테이블 생성
			String query = "CREATE TABLE IF NOT EXISTS LANG_PACK"
					+ " (LANG_CD TEXT NOT NULL, "
					+ "RESOURCE TEXT,"
					+ "LOCALE TEXT NOT NULL,"
					+ "PRIMARY KEY (LANG_CD , LOCALE)"
					+ ");";
			// The drop must come before the create; in the other order the create would do nothing
			// and the drop would leave no LANG_PACK table.
			db.execSQL(dropQuery);
			db.execSQL(query);
			SecurityLog.debug(dropQuery);
			SecurityLog.debug(query);
		}
    }

	/**
	 * With a null nullColumnHack, an empty ContentValues makes the insert fail, and it returns -1.
	 */
	public synchronized long insertRow(SQLiteDatabase database, String tableName, ContentValues cv) {
		long id = database.insert(tableName, null, cv);
		return id;
	}

	public Cursor queryRows(SQLiteDatabase database, String tableName, String[] selection, String where, String[] subq,
			String orderBy) {
		// selection is the column list, where null means all columns, and where is the filter
		// whose ? marks are bound from subq; grouping and having are always null here.
		Cursor cursor = database.query(tableName, selection, where, subq, null, null, orderBy);
		return cursor;
	}

	public synchronized int deleteRows(SQLiteDatabase database, String tableName, String where, String[] subq) {
		// Returns the number of rows removed, for example 3 when the filter matched three rows.
		int result = database.delete(tableName, where, subq);
		return result;
	}
	
	public Cursor rawSelect(SQLiteDatabase database, String query, String[] subq) {
		// Not synchronized here; DatabaseAccess calls it while holding its own lock.
		Cursor cursor = database.rawQuery(query, subq);
		return cursor;
	}
}
