package com.vellevel.engine.core;

import android.content.Context;
import android.provider.Settings;

import com.vellevel.engine.clock.Clock;
import com.vellevel.engine.core.exception.CertificateException2;
import com.vellevel.fileutil.DeviceInfoUtil;
import com.vellevel.framework.cmd.Cmd;
import com.vellevel.framework.cmd.Request;
import com.vellevel.framework.cmd.Response;
import com.vellevel.framework.result.DefaultError;
import com.vellevel.sdk.config.AppConfig;
import com.vellevel.sdk.network.ApiClient;
import com.vellevel.sdk.network.HttpMethod;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.Md5Util;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.http.conn.ConnectTimeoutException;

import java.net.UnknownHostException;
import java.util.TreeMap;

/**
 * The device key and the licence (certificate) state. The device key is read from the device
 * (32 hex digits, also the AES key of the app's stored secrets). The licence is held only after
 * the licence server has issued a session key for this device and app.
 */
public class DeviceKeyProvider {

    private static DeviceKeyProvider instance;

    private final Context context;
    private final String deviceKey;
    private String sessionKey;

    public static synchronized DeviceKeyProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceKeyProvider(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceKeyProvider(Context context) {
        this.context = context;
        deviceKey = Md5Util.md5(DeviceInfoUtil.getModel() + DeviceInfoUtil.getWifiMac(context)
                + DeviceInfoUtil.getBluetoothMac(context)
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        AppConfig.getInstance().setDeviceKey(deviceKey);
    }

    /** Lookups and the receivers run only while the licence is held. */
    public boolean isReady() {
        return isCertificateValid();
    }

    public boolean isCertificateValid() {
        return sessionKey != null;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getKey() {
        return deviceKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getSecretKey() {
        return deviceKey;
    }

    /**
     * Asks the licence server for this device and app. True when it issues a session key; false
     * when it refuses or gives no readable answer.
     */
    public boolean verifyCertificate() throws ConnectTimeoutException, UnknownHostException {
        AppConfig config = AppConfig.getInstance();
        Request request = new Request(Cmd.G51C002);
        request.setReqeustMillis(Clock.now(context));
        request.setDeviceKey(deviceKey);
        request.setAppKey(config.isTestMode() ? config.getTestAppKey()
                : FileHasher.sha1OfInstalledApp(context, context.getPackageName(), true));
        TreeMap<String, Object> dataMap = new TreeMap<>();
        dataMap.put("packageName", context.getPackageName());
        request.setDataMap(dataMap);
        request.setDataHmac(new HmacUtils(HmacAlgorithms.HMAC_SHA_256, config.getHmacKey() + request.getReqeustMillis())
                .hmacHex(request.getDataMap().toString()));

        String url = String.format(config.getApiUrl() + "/%s/%s", Cmd.G51C002.gid, Cmd.G51C002.cid);
        Response response = new ApiClient(context).call(url, HttpMethod.POST, request, config.getSslOption());
        if (response == null) {
            return false;
        }
        if ("0".equals(response.getResult()) && response.getData() != null
                && response.getData().get("sessionKey") != null) {
            sessionKey = String.valueOf(response.getData().get("sessionKey"));
            return true;
        }
        if (response.getError() == DefaultError.ERROR_INVALID_SVT) {
            throw new CertificateException2("Error! invalid svt code!");
        } else if (response.getError() == DefaultError.ERROR_INVALID_REQEUST_CREATE_MILLIS) {
            throw new CertificateException2("Error! invalid milisend!");
        }
        return false;
    }
}
