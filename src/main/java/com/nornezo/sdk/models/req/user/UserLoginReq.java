package com.nornezo.sdk.models.req.user;

/**
 * Who asks the user centre: device id, user id, system version and channel.
 */
public class UserLoginReq {
    public String uuid;
    public String user_id;
    public String os_version;
    public String channel;
}
