/*
 * Holds one series for the on-demand page as Gson fills it. The JSON key abstract is a Java
 * keyword, so it is mapped onto desc.
 */
package com.nornezo.hdvideo.model;

import com.google.gson.annotations.SerializedName;

/**
 * 点播页电视剧数据
 *
 */
public class DSJDO {
    public String name = "";
    public String director = "";
    public String actor = "";
    public String area = "";
    public String type = "";
    public String hits = "";
    @SerializedName(value = "abstract")
    public String desc = "";
    public String dramadata = "";// 电视剧列表
    public String playurl = "";// 播放地址

    public DSJDO() {
    }

}
