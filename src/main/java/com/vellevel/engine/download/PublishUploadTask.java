/*
 * Uploads rows of the PUBLISH_AV table that are still marked PUBLISH 0, then records the server's
 * answer on those rows. run makes two queries, one for TYPE 0 and one for TYPE 1, and passes each
 * non-empty cursor to sendRecords. sendRecords turns the rows into a JSON list, signs it with an
 * HMAC and POSTs it. handleResponse then walks the same cursor again to set each row's PUBLISH
 * flag. Because of that second walk, the cursor has to stay open until sendRecords returns.
 */
package com.vellevel.engine.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellevel.sdk.network.ApiClient;
import com.vellevel.engine.clock.Clock;
import com.vellevel.sdk.network.HttpMethod;
import com.vellevel.sdk.config.AppConfig;
import com.vellevel.fileutil.Logger;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.framework.cmd.Cmd;
import com.vellevel.framework.cmd.Request;
import com.vellevel.framework.cmd.Response;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import com.vellevel.scan.api.database.HistoryDatabase;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * PUBLISH_AV 테이블에서 아직 전송되지 않은 항목을 서버로 전송하는 작업
 */
public class PublishUploadTask implements Runnable {

	public Context context;

	/**
	 * When null, run does nothing; otherwise it supplies the readable database for the queries and
	 * the writable one for marking rows.
	 */
	public HistoryDatabase dbHelper;
	
	public PublishUploadTask(Context context, HistoryDatabase dbHelper) {
		
		this.context = context;
		this.dbHelper = dbHelper;
		
	}

	@Override
	public void run() {
		
		SQLiteDatabase readDb = null;
		Cursor cursorAV = null;
		Cursor cursorApp = null;

		String selection = "";
		try {

			if (null != dbHelper) {

				readDb = dbHelper.getReadableDatabase();
				// String.format with no arguments returns the pattern unchanged; both queries
				// share this selection and differ only in the TYPE argument.
				selection = String.format("PUBLISH=? AND TYPE=?");
				// Unsent rows of TYPE 0 are sent as hash-only entries under G52C004.
				cursorAV = readDb.query("PUBLISH_AV", null, selection, new String[]{"0", "0"}, null, null, null);
				if(cursorAV != null){
					if(cursorAV.getCount() > 0){
						sendRecords(Cmd.G52C004, cursorAV);
					}
				}
				// Unsent rows of TYPE 1 are sent under G52C006, with DATA_1 as the url.
				cursorApp = readDb.query("PUBLISH_AV", null, selection, new String[]{"0", "1"}, null, null, null);
				if(cursorApp != null){
					if(cursorApp.getCount() > 0){
						sendRecords(Cmd.G52C006, cursorApp);
					}
				}
			}

		} catch (Exception e) {
			// The timeout and unknown-host exceptions rethrown by sendRecords end up here too, so
			// when the first upload fails that way the second query never runs.
			e.printStackTrace();
		} finally {
			// Cursors are closed only here, after sendRecords has returned, because handleResponse
			// rewinds and reads them a second time.
			if (cursorAV != null) {
				cursorAV.close();
			}
			if (cursorApp != null) {
				cursorApp.close();
			}
		}
	}

	/**
	 * send result infomations
	 * @param cmd
	 * @param data
	 */
	public void sendRecords(Cmd cmd, Cursor data) {
		
		org.json.simple.JSONArray jList = new org.json.simple.JSONArray();
		
		String packName = "";
		// This hash becomes the app key only when AppConfig has app keys disabled.
		String appSha1Key = FileHasher.sha1OfInstalledApp(context, context.getPackageName(), true);		
		
		// A null or empty cursor sends no request at all.
		if (data != null && data.moveToFirst()) {

			do {

				org.json.simple.JSONObject dMap = new org.json.simple.JSONObject();
				String hashData = data.getString(data.getColumnIndex("DATA_HASH"));
				
				// Any other command still adds an empty object to the list.
				switch (cmd) {
				case G52C004:
					
					dMap.put("hash", hashData);
					
					break;
					
				case G52C006:
					
					packName = data.getString(data.getColumnIndex("DATA_1"));
					dMap.put("urlHash", hashData);
					dMap.put("url", packName);
					break;
					
				default:
					break;
				}					
				
				jList.add(dMap);
				Logger.logDebug(hashData);
				
			} while (data.moveToNext());

			ApiClient client = new ApiClient(context);
			
			String reqUrl = "";
			// For example, a server URL U with gid g and cid c gives U/g/c.
			reqUrl = String.format(AppConfig.getInstance().getServerUrl() + "/%s/%s", cmd.gid, cmd.cid);
			
			Request request;
			try {
				request = new Request(cmd);
				request.setReqeustMillis(Clock.currentMillis(context));
				request.setDeviceKey(AppConfig.getInstance().getDeviceKey());
				
				if (AppConfig.getInstance().isAppKeyEnabled()) {
					request.setAppKey(AppConfig.getInstance().getAppKey());
				} else {
					request.setAppKey(appSha1Key);
				}
				
				// A TreeMap keeps its keys sorted, so toString always gives "cnt" before "list";
				// that string is exactly what the HMAC covers.
				TreeMap<String, Object> reqDataMap = new TreeMap<String, Object>();
				
				reqDataMap.put("list", jList);
				reqDataMap.put("cnt", jList.size());
				
				request.setDataMap(reqDataMap);
				
				String hmacSecure = "";
				// The HMAC key is the secret with the request millis appended as text: secret S
				// and millis 1234 give the key "S1234".
				hmacSecure = AppConfig.getInstance().getHmacSecret() + request.getReqeustMillis();
				String data2Str = "";
				data2Str = request.getDataMap().toString();

				String hmac2Value = "";
				hmac2Value = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, hmacSecure).hmacHex(data2Str);
				
				request.setDataHmac(hmac2Value);
				
				Response response = client.send(reqUrl, HttpMethod.POST, request, AppConfig.getInstance().getRequestConfig());

				// handleResponse moves this cursor back to its first row, so it must not be closed
				// yet.
				handleResponse(data, response);
				
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				// Timeouts and unknown hosts are rethrown as new instances without the original
				// message; every other failure is only printed, which leaves the rows at PUBLISH 0
				// so the next run picks them up again.
				throw sneakyThrow(new ConnectTimeoutException());
			} catch (UnknownHostException e) {
				throw sneakyThrow(new UnknownHostException());
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * handle http response
	 * @param cursor
	 * @param response
	 */
	public void handleResponse(Cursor cursor, Response response) {
		
		if (response != null) {
			// Only result "0" changes the database; "1", "-1" and any other value leave the rows
			// untouched.
			if ("0".equals(response.getResult())) {

				org.json.simple.JSONObject resData = response.getData();
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				if(resData !=null){
					
					switch (response.getCmd()) {

						case G52C004:
						case G52C006:
		
							if (cursor != null && cursor.moveToFirst()) {
								
								do {
									
									String hashData = cursor.getString(cursor.getColumnIndex("DATA_HASH"));
									
									ContentValues values = new ContentValues();
									
									String where = "DATA_HASH=?";
									String[] whereArgs = new String[]{String.valueOf(hashData)};
									
									// Each sent row becomes 1, or 2 if its hash is in the
									// uploadHash list: rows h1 and h2 with uploadHash [h2] end as
									// 1 and 2.
									values.put("PUBLISH", 1);
									if(resData.containsKey("uploadHash")){		
										ArrayList<String> errorIds =  (ArrayList<String>) resData.get("uploadHash");
										for (String id : errorIds) {
											if(hashData.equals(id)){
												values.put("PUBLISH", 2);
												break;
											}
										}
									}
									
									// The update matches on DATA_HASH, so every row sharing that
									// hash gets the same flag.
									long effetedRow = db.update("PUBLISH_AV", values, where, whereArgs);
		
								} while (cursor.moveToNext());
							}
							
							Logger.logDebug("resData :: " + resData);
							break;
		
						default:
							break;
					}
					
				}

			} else if ("1".equals(response.getResult())) {
				
			} else if ("-1".equals(response.getResult())) {
			}
		}
	}

	// Rethrows a checked exception without declaring it on the method.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure makes the cast unchecked, so a checked exception can pass through; the
		// RuntimeException return type exists only so callers can write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
