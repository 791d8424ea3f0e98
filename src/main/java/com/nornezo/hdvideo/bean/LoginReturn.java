package com.nornezo.hdvideo.bean;

/**
 * The login server's reply (JSON) to a code request or a login: code "0" is success, msg the text
 * to show, openId the user. The phone is set by the app and the whole bean is kept as the
 * "UserInfo" preference.
 */
public class LoginReturn {
    private String code;
    private String msg;
    private String openId;
    private String phone;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public String getOpenId() { return openId; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
