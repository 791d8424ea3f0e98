package com.nornezo.sdk.models.resp.user;

/**
 * The VIP right of a user: days granted and status (0 failed, 1 granted, 2 already used).
 */
public class VipRightResp {
    public int vip_days;
    public int vip_status;
}
