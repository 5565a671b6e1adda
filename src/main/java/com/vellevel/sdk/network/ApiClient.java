/*
 * call turns the Request's fields into a JSON object and writes it with the given method and
 * timeouts. It then reads the whole reply and fills a Response from the parsed object, using
 * toError to turn the error code into a DefaultError; send only forwards to call. Timeouts,
 * refused connections and unknown hosts are thrown to the caller, while other I/O failures are
 * logged and give null.
 */
package com.vellevel.sdk.network;

import android.content.Context;

import com.vellevel.fileutil.Logger;
import com.vellevel.framework.cmd.Request;
import com.vellevel.framework.cmd.Response;
import com.vellevel.framework.result.DefaultError;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Sends a Request to the API server as a JSON object and reads its answer
 * {result, error, deviceKey, data} into a Response. A server that cannot be reached in time
 * gives ConnectTimeoutException; an answer that cannot be read gives null.
 */
public class ApiClient {

    /** Connection settings handed in with each call. */
    public static class Options {
        /**
         * Both values are in milliseconds and are passed straight to the connection.
         */
        public int connectTimeoutMs = 10000;
        public int readTimeoutMs = 20000;
    }

    public ApiClient(Context context) {
    }

    public Response send(String url, HttpMethod method, Request request, Options options)
            throws ConnectTimeoutException, UnknownHostException {
        return call(url, method, request, options);
    }

    @SuppressWarnings("unchecked")
    public Response call(String url, HttpMethod method, Request request, Options options)
            throws ConnectTimeoutException, UnknownHostException {
        // A null Options falls back to the 10 s connect and 20 s read defaults.
        if (options == null) {
            options = new Options();
        }
        JSONObject body = new JSONObject();
        // The command is sent by its enum name; a null command and any other null field are
        // written as JSON null.
        body.put("cmd", request.getCmd() == null ? null : request.getCmd().name());
        body.put("deviceKey", request.getDeviceKey());
        body.put("appKey", request.getAppKey());
        body.put("reqeustMillis", request.getReqeustMillis());
        body.put("dataMap", request.getDataMap());
        body.put("data", request.getData());
        body.put("dataHmac", request.getDataHmac());

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(options.connectTimeoutMs);
            connection.setReadTimeout(options.readTimeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toJSONString().getBytes("UTF-8"));
            out.close();

            // For status 400 and above the error stream is read, so the server's JSON error body
            // can still be parsed. If getErrorStream gives null, the call gives null.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] block = new byte[4096];
            int n;
            while ((n = in.read(block)) != -1) {
                buffer.write(block, 0, n);
            }
            in.close();

            // Anything but a JSON object, such as an array, plain text or text that cannot be
            // parsed, gives null.
            Object parsed = JSONValue.parse(buffer.toString("UTF-8"));
            if (!(parsed instanceof JSONObject)) {
                return null;
            }
            JSONObject answer = (JSONObject) parsed;
            Response response = new Response(request.getCmd());
            Object result = answer.get("result");
            // result is kept as text whatever JSON type the server used, so both 0 and "0" become
            // "0", the value DeviceKeyProvider compares against.
            response.setResult(result == null ? null : String.valueOf(result));
            response.setError(toError(answer.get("error")));
            // deviceKey must be a JSON string or absent; any other type throws ClassCastException,
            // which is not caught here.
            response.setDeviceKey((String) answer.get("deviceKey"));
            // data stays unset unless the reply holds a JSON object under that key.
            if (answer.get("data") instanceof JSONObject) {
                response.setData((JSONObject) answer.get("data"));
            }
            return response;
        } catch (SocketTimeoutException | ConnectException e) {
            throw new ConnectTimeoutException(e.getMessage());
        } catch (UnknownHostException e) {
            throw e;
        } catch (IOException e) {
            Logger.logError(e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The error code the server sends, as its DefaultError; null for none or an unknown one. */
    private static DefaultError toError(Object code) {
        // Codes are compared as text, so a numeric 3 and a string "3" both match a type of 3; a
        // null or unmatched code gives null.
        if (code != null) {
            for (DefaultError error : DefaultError.values()) {
                if (String.valueOf(error.type).equals(String.valueOf(code))) {
                    return error;
                }
            }
        }
        return null;
    }
}
