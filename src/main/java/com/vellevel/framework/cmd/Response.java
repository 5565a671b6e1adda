/*
 * Holds a handler's answer: the Cmd it answers, a result code string, an optional DefaultError and
 * a JSON payload. Only cmd is fixed at construction; everything else is filled in later through
 * setters.
 */
package com.vellevel.framework.cmd;

import com.vellevel.framework.result.DefaultError;

import org.json.simple.JSONObject;

import java.io.Serializable;

public class Response implements Serializable {

    private static final long serialVersionUID = 4783652727964843411L;
    private final Cmd cmd;
    private String result;
    private DefaultError error;
    private String deviceKey;
    /**
     * Public as well as exposed through getData and setData, so callers can write it without the
     * setter.
     */
    public JSONObject data;

    /**
     * CmdManagerImpl passes null here for its invalid-parameter reply, so getCmd can return null.
     */
    public Response(Cmd cmd) {
        this.cmd = cmd;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public DefaultError getError() {
        return error;
    }

    public void setError(DefaultError error) {
        this.error = error;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public Cmd getCmd() {
        return cmd;
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();
        buffer.append("Response{");
        buffer.append("cmd:" + cmd + ",");
        buffer.append("deviceKey:" + deviceKey + ",");
        buffer.append("result:" + result + ",");
        buffer.append("error:" + error + ",");
        buffer.append("data:" + data);
        buffer.append("}");

        return buffer.toString();
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

}
