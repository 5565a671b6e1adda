/*
 * Static wrappers that run single-table inserts, deletes and queries on the app database while
 * holding one shared lock. Each method gets the DatabaseHelper singleton, opens the database, runs
 * the matching helper method inside a transaction, marks it successful and ends it in finally.
 * Exceptions are logged, and the method then returns 0 or null. Cursors are returned open, so
 * closing them is the caller's job.
 */
package com.vellevel.securitytoday.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellevel.securitytoday.util.SecurityLog;

public class DatabaseAccess {
    /**
     * Static, so all four methods share it and at most one of them runs at a time in the process.
     */
    private static Object lock = new Object();

    /**
     * DB의 특정 테이블에 cv값을 insert 한다.
     * 
     * @param context
     * @param tableName
     * @param cv
     */
    public static long insert(Context context, String tableName, ContentValues cv) {
    	synchronized (lock) {
    		
    		SQLiteDatabase database = null;
    		// Stays 0 when an argument is null or an exception is thrown, while
    		// SQLiteDatabase.insert itself returns -1 on a failed insert, so 0 and -1 mean
    		// different failures.
    		long id = 0;
    		
    		if(null != context && null != tableName && null != cv) {
    			try  {
    				DatabaseHelper helper = DatabaseHelper.getInstance(context);
    				database = helper.getWritableDatabase();

    				database.beginTransaction();
    				id = helper.insertRow(database, tableName, cv);
    				// Without this mark, endTransaction in finally rolls the insert back.
    				database.setTransactionSuccessful();
    			}
    			catch(Exception e) {
    				SecurityLog.debug(e.toString());
    			}finally {
    				// database is still null if getInstance or getWritableDatabase threw, and then
    				// no transaction was begun.
    				if(null != database) {
    					database.endTransaction();
    				}
    			}
    		}
    		
    		return id;
        }
    }

    
    /**
     * 특정 테이블에서 조건에 맞는 행을 삭제한다.
     */
    public static int delete(Context context, String tableName, String where, String[] whereArg) {
    	synchronized (lock) {
            SQLiteDatabase database = null;
    		// delete has no null checks, so any exception from bad arguments is logged at error
    		// level and 0 is returned.
    		int result = 0;

    		try {
    			DatabaseHelper helper = DatabaseHelper.getInstance(context);
    			database = helper.getWritableDatabase();
    			database.beginTransaction();
    			// A null where deletes every row of the table.
    			result = helper.deleteRows(database, tableName, where, whereArg);
    			database.setTransactionSuccessful();
            }
    		catch(Exception e) {
    			SecurityLog.error(e.toString());
    		}
    		finally {
    			if(null != database) {
    				database.endTransaction();
    			}
    		}
    		
    		return result;
        }
    }
    
    /**
     * 특정 테이블을 조회한다. 실패하면 null을 반환한다.
     */
    public static Cursor query(Context context, String tableName, String[] selection, String where, String[] subq, String sort) {
    	synchronized (lock) {
    		Cursor cursor = null;
    		SQLiteDatabase database = null;
    		
    		if(null != context && null != tableName) {
    			try  {
    				DatabaseHelper helper = DatabaseHelper.getInstance(context);
    				database = helper.getReadableDatabase();
    				database.beginTransaction();
    				cursor = helper.queryRows(database, tableName, selection, where, subq, sort);
    				database.setTransactionSuccessful();    				
    			}
    			catch(Exception e) {
    				SecurityLog.debug(e.toString());
    				// Reset so that a failure after the cursor was assigned, such as in
    				// setTransactionSuccessful, still yields null.
    				cursor = null;
    			}finally {
    				if(null != database) {
    					database.endTransaction();
    				}
    			}
    		}
    		
    		// The cursor stays open after the transaction ends, and the caller must close it.
    		return cursor;
        }
    }
    
    /**
     * raw 쿼리로 조회한다. 실패하면 null을 반환한다.
     */
    public static Cursor rawSelect(Context context, String query, String[] subq) {
    	synchronized (lock) {
    		Cursor cursor = null;
    		SQLiteDatabase database = null;
    		
    		if(null != context && null != query) {
    			try  {
    				DatabaseHelper helper = DatabaseHelper.getInstance(context);
    				database = helper.getReadableDatabase();
    				database.beginTransaction();
    				// subq supplies the values bound to the ? placeholders in query, in order.
    				cursor = helper.rawSelect(database, query, subq);
    				database.setTransactionSuccessful();
    			}
    			catch(Exception e) {
    				SecurityLog.debug(e.toString());
    				cursor = null;
    			}finally {
    				if(null != database) {
    					database.endTransaction();
    				}
    			}
    		}
    		
    		return cursor;
        }
    }
 }
