/*
 * Replaces WebView.postUrl so that the address and body of the last POST land in two static
 * fields. check then parses that body as name=value pairs and asserts the signed fields against
 * the device key, the app key and a time window. The fields are static, so check reads whatever
 * the latest post wrote. It needs at least one post first, because with body still null the split
 * throws.
 */
package com.vellevel.securitytoday.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;

import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.securitytoday.util.AesCipher;
import com.vellevel.securitytoday.util.FileHasher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** The web view's POST (the host's web view sends nothing), kept for the checks of the form. */
@Implements(WebView.class)
public class FormPost extends ShadowWebView {
    public static String url;
    public static String body;

    @Implementation
    protected void postUrl(String postUrl, byte[] postData) {
        url = postUrl;
        body = new String(postData);
    }

    /** Checks the signed form of the notice and event pages and returns its fields. */
    public static Map<String, String> check(Context context, long from, long to) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        // Each pair splits at its first "=". A pair without "=" makes substring throw, and a
        // repeated name keeps its last value. Values stay URL-encoded, except reqAuthentication,
        // which is decoded below.
        for (String pair : body.split("&")) {
            fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        String deviceKey = DeviceKeyProvider.getInstance(context).getKey();
        String appKey = FileHasher.sha1OfInstalledApp(context, context.getPackageName(), true);
        assertEquals(deviceKey, fields.get("deviceKey"));
        assertEquals(appKey, fields.get("appKey"));
        long millis = Long.parseLong(fields.get("reqeustMillis"));
        assertTrue(from <= millis && millis <= to);
        // The decrypted text must join appKey, deviceKey, a time and the package name, in that
        // order. The time cut from between them must fall in the same window as reqeustMillis.
        String auth = new String(AesCipher.decrypt(URLDecoder.decode(fields.get("reqAuthentication"), "utf-8")
                .getBytes("UTF-8"), deviceKey.getBytes("UTF-8")), "UTF-8");
        assertTrue(auth, auth.startsWith(appKey + deviceKey) && auth.endsWith(context.getPackageName()));
        long signed = Long.parseLong(auth.substring((appKey + deviceKey).length(),
                auth.length() - context.getPackageName().length()));
        assertTrue(from <= signed && signed <= to);
        return fields;
    }
}
