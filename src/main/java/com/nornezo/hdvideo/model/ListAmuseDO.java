/*
 * Holds one programme or column from a second-level entertainment page, filled by Gson and
 * serializable, and turns itself into an SDK Content item. Gson maps the JSON keys class and
 * abstract, both Java keywords, onto clas and desc. changeToAssetItem copies title, desc and url
 * into a new Content, then uses name as the name when the one read back is null or empty.
 */
package com.nornezo.hdvideo.model;

import com.google.gson.annotations.SerializedName;
import com.nornezo.sdk.models.item.Content;

import java.io.Serializable;
import java.util.List;

/**
 * 娱乐二级页数据
 */
public class ListAmuseDO implements Serializable {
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
    public long updatetime = 0;// 更新时间
    /**
     * Raw episode strings; null until filled, and not included in toString.
     */
    public List<String> dramadata = null;
    public String serialize = "";
    public String info = "";
    public int playtime = 0;// 本地播放时长 秒

    public ListAmuseDO() {
    }

    @Override
    public String toString() {
        // Leaves out clas, drama and dramadata; dramadata may be null and is never printed.
        return "ListAmuseDO{" + "uptime='" + uptime + '\'' + ", column_url='" + column_url + '\'' + ", logo='" + logo
                + '\'' + ", live_url='" + live_url + '\'' + ", live_name='" + live_name + '\'' + ", desc='" + desc + '\''
                + ", is_drama=" + is_drama + ", type='" + type + '\'' + ", title='" + title + '\'' + ", url='" + url
                + '\'' + ", id=" + id + ", name='" + name + '\'' + ", pic='" + pic + '\'' + ", intropic='" + intropic
                + '\'' + ", updatetime=" + updatetime + ", serialize='" + serialize + '\'' + ", info='" + info + '\''
                + ", playtime=" + playtime + '}';
    }

    public Content changeToAssetItem() {
        Content newItem = new Content();
        // The name starts as the title; the check below reads it back to decide whether to fall
        // back.
        newItem.setName(title);
        newItem.setDescription(desc);
        newItem.setName(title);
        newItem.setUrl(url);

        if (intropic != null && intropic.length() > 0) {

        }

        // 没有标题时用节目名字
        if (newItem.getName() == null || newItem.getName().length() <= 0) {
            // Example: with title "" and name "News", the Content ends up named "News"; desc and
            // url are copied unchanged.
            newItem.setName(name);
        }

        return newItem;
    }

}
