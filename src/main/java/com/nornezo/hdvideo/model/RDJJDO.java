/*
 * Holds a hot series entry from the on-demand page, parsed by Gson and serializable. Episodes come
 * both as the raw dramadata string and as the dramslist list. Playback data comes both as playurl
 * and bitrate and as the vod_ fields with a list of PlayUrlInfo. Gson maps class and abstract onto
 * classtype and desc.
 */
package com.nornezo.hdvideo.model;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.item.PlayUrlInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 点播页热点剧集数据
 *
 */
public class RDJJDO implements Serializable {
    public String name = "";
    public String director = "";
    public String actor = "";
    public String area = "";
    @SerializedName(value = "class")
    public String classtype = "";
    public String type = "";
    public String hits = "";
    @SerializedName(value = "abstract")
    public String desc = "";
    public String dramadata = "";// 电视剧列表
    public List<String> dramslist = null;// 剧集列表
    public String playurl = "";
    public String bitrate = "";
    public String intropic = "";
    public String pic = "";
    public String related = "";
    public int index = 0;// 第几集
    public String timestamp = "";
    public String vod_assetid;
    public String vod_cid;
    public String vod_bitrate;
    /**
     * Null until filled, like dramslist; toString prints null for it then.
     */
    public List<PlayUrlInfo> vods;

    public RDJJDO() {
    }

    @Override
    public String toString() {
        // Prints every field, including both lists, in declaration order.
        return "RDJJDO{" + "name='" + name + '\'' + ", director='" + director + '\'' + ", actor='" + actor + '\''
                + ", area='" + area + '\'' + ", classtype='" + classtype + '\'' + ", type='" + type + '\'' + ", hits='"
                + hits + '\'' + ", desc='" + desc + '\'' + ", dramadata='" + dramadata + '\'' + ", dramslist="
                + dramslist + ", playurl='" + playurl + '\'' + ", bitrate='" + bitrate + '\'' + ", intropic='"
                + intropic + '\'' + ", pic='" + pic + '\'' + ", related='" + related + '\'' + ", index=" + index
                + ", timestamp='" + timestamp + '\'' + ", vod_assetid='" + vod_assetid + '\'' + ", vod_cid='" + vod_cid
                + '\'' + ", vod_bitrate='" + vod_bitrate + '\'' + ", vods=" + vods + '}';
    }

}
