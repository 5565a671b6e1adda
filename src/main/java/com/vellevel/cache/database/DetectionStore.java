/*
 * Declares the storage contract for scan results. App results and URL results are inserted under a
 * numeric id and looked up by hash. It also covers a per-category count, a full wipe, starting and
 * stopping a scan, and a published check by id. Of the three accessors at the end, only the last
 * declares unknown-host and connect-timeout exceptions, so callers must handle network failures
 * there.
 */
package com.vellevel.cache.database;

import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.engine.update.ScanLifecycleListener;
import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.engine.vaccine.ScanEntry;
import com.vellevel.engine.vaccine.ScanStats;
import com.vellevel.engine.vaccine.UrlResult;
import org.json.simple.JSONObject;

import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public interface DetectionStore {

    long insertEntry (long id, AppScanResult entry);
    long insertRecord (long id, UrlResult record);

    AppScanResult findEntry (String hash);
    UrlResult findRecord (String hash, String tableName);
    List<AppScanResult> findEntries (String groupBy, String having, String sortOrder);

    long countByCategory (int category);

    void clearAll();

    void startScan(int fileCount, ScanLifecycleListener listener) throws CertificateException2;   // 콜백

    boolean isPublished (long id);

    void stopScan();

    ScanEntry getFeatureStore();
    ScanStats getRemoteClient();
    JSONObject getLocalServer() throws UnknownHostException , ConnectTimeoutException;
}
