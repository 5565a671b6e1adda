/*
 * Carries one command call into the dispatcher: the Cmd that selects a handler plus the caller's
 * keys, payload and a creation timestamp. It is a plain Serializable bean; CmdManagerImpl reads
 * only getCmd, and the other fields are left for the handlers.
 */
package com.vellevel.framework.cmd;

import org.json.simple.JSONObject;

import java.io.Serializable;
import java.util.TreeMap;

public class Request implements Serializable {

    private static final long serialVersionUID = -236763052708723497L;
    private Cmd cmd;
    @Deprecated
    private String svt;
    private String deviceKey;
    private String appKey;
    private JSONObject data;
    /**
     * A TreeMap keeps keys in natural sorted order, so iterating the same entries always gives the
     * same key order.
     */
    private TreeMap<String, Object> dataMap;
    private String dataHmac;
    /**
     * Stamped with System.currentTimeMillis() by both constructors; setReqeustMillis can override
     * it.
     */
    private long reqeustMillis;

    /**
     * Leaves cmd null, so setCmd must be called before passing the request to
     * CmdManagerImpl.perform, which calls equals on getCmd().
     */
    public Request() {
        setReqeustMillis(System.currentTimeMillis());
    }

    public Request(Cmd cmd) {
        setCmd(cmd);
        setReqeustMillis(System.currentTimeMillis());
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

    public void setCmd(Cmd cmd) {
        this.cmd = cmd;
    }

    @Deprecated
    public String getSvt() {
        return svt;
    }

    @Deprecated
    public void setSvt(String svt) {
        this.svt = svt;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    public String toString() {

        // Lists every field, the deprecated svt included, as name:value pairs.
        StringBuffer buffer = new StringBuffer();
        buffer.append("Request{");
        buffer.append("cmd:" + cmd + ",");
        buffer.append("svt:" + svt + ",");
        buffer.append("deviceKey:" + deviceKey + ",");
        buffer.append("appKey:" + appKey + ",");
        buffer.append("data:" + data + ",");
        buffer.append("dataMap:" + dataMap + ",");
        buffer.append("dataHmac:" + dataHmac + ",");
        buffer.append("reqeustMillis:" + reqeustMillis);
        buffer.append("}");

        return buffer.toString();
    }

    public String getDataHmac() {
        return dataHmac;
    }

    public void setDataHmac(String dataHmac) {
        this.dataHmac = dataHmac;
    }

    public long getReqeustMillis() {
        return reqeustMillis;
    }

    public void setReqeustMillis(long reqeustMillis) {
        this.reqeustMillis = reqeustMillis;
    }

    public TreeMap<String, Object> getDataMap() {
        return dataMap;
    }

    public void setDataMap(TreeMap<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

}
