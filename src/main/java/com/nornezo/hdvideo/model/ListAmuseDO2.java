/*
 * Holds a second form of the entertainment page record: the same fields as ListAmuseDO, but
 * updatetime is a string and episodes come as AssetDramaItem objects in dramadatas instead of raw
 * strings. Gson maps class and abstract onto clas and desc. The class is serializable and has no
 * conversion method.
 */
package com.nornezo.hdvideo.model;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.item.AssetDramaItem;

import java.io.Serializable;
import java.util.List;

/**
 * 娱乐二级页数据
 */
public class ListAmuseDO2 implements Serializable {
    @SerializedName(value = "class")
    public String clas = "";
    public int drama = 0;
    public String uptime = "";
    public String column_url = "";// 栏目链接
    public String logo = "";// 栏目logo链接
    public String live_url = "";// 当前栏目直播链接
    public String live_name = "";// 当前栏目直播名称
    @SerializedName(value = "abstract")
    public String desc = "";// 描述
    public int is_drama = -1;// 是否为系列剧
    public String type = ""; // 点播或者直播
    public String title = "";// 节目名字
    public String url = "";// 节目播放地址
    public int id = 0;// 点播内容id
    public String name = "";// 节目名字
    public String pic = "";// 节目封面图片
    public String intropic = "";
    /**
     * A string here, unlike the long in ListAmuseDO, and with no default, so it stays null when
     * the JSON lacks it.
     */
    public String updatetime;// 更新时间
    public String serialize = "";
    public String info = "";
    public int playtime = 0;// 本地播放时长 秒

    /**
     * Parsed episode entries; null until filled and not printed by toString.
     */
    public List<AssetDramaItem> dramadatas;

    public ListAmuseDO2() {
    }

    @Override
    public String toString() {
        // The printed prefix reads ListAmuseDO, the same as the other class, and clas, drama and
        // dramadatas are omitted.
        return "ListAmuseDO{" + "uptime='" + uptime + '\'' + ", column_url='" + column_url + '\'' + ", logo='" + logo
                + '\'' + ", live_url='" + live_url + '\'' + ", live_name='" + live_name + '\'' + ", desc='" + desc + '\''
                + ", is_drama=" + is_drama + ", type='" + type + '\'' + ", title='" + title + '\'' + ", url='" + url
                + '\'' + ", id=" + id + ", name='" + name + '\'' + ", pic='" + pic + '\'' + ", intropic='" + intropic
                + '\'' + ", updatetime=" + updatetime + ", serialize='" + serialize + '\'' + ", info='" + info + '\''
                + ", playtime=" + playtime + '}';
    }

}
