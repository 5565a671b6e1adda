/*
 * Reads the locally stored server information through SignatureDbManager and uses its downloadType
 * to pick a scan mode. "F" starts scan mode 0, "A" starts mode 1, and anything else, including a
 * missing value, only calls listener.onStart. The four checked exceptions it catches go to the
 * listener's onError when a listener is set, so setListener has to be called before run for any
 * callback to arrive.
 */
package com.vellevel.engine.download;

import android.content.Context;
import android.os.Looper;

import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.engine.core.exception.DatabaseException;
import com.vellevel.cache.database.SignatureDbManager;
import com.vellevel.engine.update.ScanLifecycleListener;
import com.vellevel.fileutil.Logger;

import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 서버의 업데이트 정보를 확인하고 다운로드 유형에 따라 처리하는 작업
 *
 */
@SuppressWarnings("Duplicates")
public class UpdateCheckTask implements Runnable {

    private static final String TAG = UpdateCheckTask.class.getSimpleName();

    private Context context;

    /**
     * May stay null; every callback first checks for null.
     */
    private ScanLifecycleListener listener;

    public UpdateCheckTask(Context context) {
        this.context = context;
    }

    public void setListener(ScanLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            SignatureDbManager manager = new SignatureDbManager(context);
            org.json.simple.JSONObject updateInfo = manager.getLocalServer();
            if(updateInfo != null) {
                Logger.logDebug("update info " + updateInfo.toString());
            }
            String downloadType = null;
            // downloadType stays null when there is no info or no key, which leads to the plain
            // onStart branch.
            if(updateInfo !=null && updateInfo.containsKey("downloadType")) {
                downloadType = (String) updateInfo.get("downloadType");
            }

            // Looper.prepare throws if the thread already has a Looper, so it is called only when
            // none exists.
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }
            Logger.logDebug("downloadType : " + downloadType);
            if ("F".equals(downloadType)) {
            	
                manager.startScan(0, listener);
            } else if("A".equals(downloadType)){
                manager.startScan(1, listener);
            } else {
                if (listener != null) {
                    listener.onStart();
                }
            }

        } catch (CertificateException2 e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } catch (DatabaseException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } catch (UnknownHostException e) {
            // This branch is the only one that does not print a stack trace before reporting.
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
