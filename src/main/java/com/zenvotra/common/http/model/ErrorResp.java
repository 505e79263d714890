/*
 * Holds an error reply from the server, made of a numeric code, a request id, a user message and a
 * developer message, and builds one from JSON with Gson.
 */
package com.zenvotra.common.http.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class ErrorResp {
    private int code;
    private String requestId;
    private String errorMsg;
    private String develMsg;

    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getRequestId() {
        return requestId;
    }
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    public String getErrorMsg() {
        return errorMsg;
    }
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
    public String getDevelMsg() {
        return develMsg;
    }
    public void setDevelMsg(String develMsg) {
        this.develMsg = develMsg;
    }

    /**
     * Serializes the JSONObject back to text and runs the same Gson parse as the String overload;
     * keys absent from the JSON leave their fields at null or 0, and serializeNulls only affects
     * writing JSON, so it changes nothing in this parse.
     */
    public static ErrorResp fromJson(JSONObject json) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(json.toString(), ErrorResp.class);
    }

    public static ErrorResp fromJson(String json) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(json, ErrorResp.class);
    }

    @Override
    public String toString() {
        return "ErrorResp [code=" + code + ", requestId=" + requestId + ", errorMsg=" + errorMsg + ", develMsg="
                + develMsg + "]";
    }
    
}
