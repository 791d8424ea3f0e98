package com.nornezo.sdk.models.resp.user;

import java.io.Serializable;

/**
 * The VIP right of a user: days granted and status (0 failed, 1 granted, 2 already used); an
 * intent extra of GetVipActivity ("DATA").
 */
public class VipRightResp implements Serializable {
    public int vip_days;
    public int vip_status;
}
