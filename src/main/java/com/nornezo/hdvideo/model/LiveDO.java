/*
 * Groups a live channel type, by id and name, with its url and the channels in it.
 */
package com.nornezo.hdvideo.model;

import java.util.List;

/**
 * 直播电视频道数据
 *
 */
public class LiveDO {
    public String livetype_id = "";
    public String livetype_name = "";
    public String url = "";
    /**
     * Null until filled; toString then prints null for it.
     */
    public List<LiveChannelDO> channelList = null;// 频道列表

    public LiveDO() {
    }

    @Override
    public String toString() {
        return "LiveDO{" + "livetype_id='" + livetype_id + '\'' + ", livetype_name='" + livetype_name + '\'' + ", url='"
                + url + '\'' + ", channelList=" + channelList + '}';
    }

}
