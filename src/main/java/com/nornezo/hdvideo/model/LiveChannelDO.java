/*
 * Holds one channel from a live column list: id, name, desc, url, p2p and logo, all strings
 * defaulting to empty, and serializable.
 */
package com.nornezo.hdvideo.model;

import java.io.Serializable;

/**
 * 直播栏目列表项数据
 *
 */
public class LiveChannelDO implements Serializable {
    public String id = "";
    public String name = "";
    public String desc = "";
    public String url = "";
    public String p2p = "";
    public String logo = "";

    public LiveChannelDO() {
    }

    @Override
    public String toString() {
        // Prints every field in declaration order.
        return "LiveChannelDO{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", desc='" + desc + '\'' + ", url='"
                + url + '\'' + ", p2p='" + p2p + '\'' + ", logo='" + logo + '\'' + '}';
    }

}
