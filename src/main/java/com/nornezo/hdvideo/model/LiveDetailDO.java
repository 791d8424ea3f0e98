/*
 * Holds a live channel's detail: the same channel fields as LiveChannelDO plus a programme
 * schedule and a timestamp.
 */
package com.nornezo.hdvideo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 直播二级页数据
 *
 */
public class LiveDetailDO implements Serializable {
    public String id = "";
    public String name = "";
    public String desc = "";
    public String url = "";
    public String p2p = "";
    public String logo = "";
    // 节目单列表，二维列表
    public List<List<LiveForeshowDO>> list = null;
    public String timestamp = "";

    public LiveDetailDO() {
    }

}
