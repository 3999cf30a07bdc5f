package com.velvinex.eardoctor.model;

import com.google.gson.annotations.SerializedName;

/**
 * The reply every action sends: "result" is read as the code, "message" as the text.
 */
public class BaseResponse {

    @SerializedName("result")
    private boolean code;
    @SerializedName("message")
    private String msg;

    public boolean getCode() {
        return code;
    }

    public void setCode(boolean code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
