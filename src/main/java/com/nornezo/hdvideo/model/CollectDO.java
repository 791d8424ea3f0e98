/*
 * Stores one saved favourite as a row of the tb_collects table through the xUtils Table
 * annotation, with all data in public fields. Two checks turn the type string into series or
 * variety flags.
 */
package com.nornezo.hdvideo.model;

import com.lidroid.xutils.db.annotation.Table;
import com.nornezo.sdk.models.BaseBean;

/**
 * 收藏数据
 */
@Table(name = "tb_collects")
public class CollectDO extends BaseBean {
    public int id = 0;
    public String collection_id = "";// 收藏id
    public String cid = "";// 点播的一级id
    public String name = "";// 名字
    public String pic = "";// 图片
    public String folder_code = "";// 父节点id
    public String date_time = "";// 收藏时间
    public String type = "";// 类型
    public int episode = -1;// 剧集编号。如果不是剧集就是-1
    public long time = 0;
    public String pid = "";// 点播的二级id
    public String url = "";
    public String folder_name = "";

    /**
     * True when type equals the escaped series name or the code "2"; the literal is on the left,
     * so a null type gives false instead of an exception.
     */
    public boolean isSeries(){
        return "\u7535\u89c6\u5267".equals(type) || "2".equals(type);
    }

    /**
     * True for the escaped variety name or the code "4", with the same null handling as isSeries.
     */
    public boolean isVariety(){
        return "\u7535\u89c6\u4e13\u680f\u6863".equals(type) || "4".equals(type);
    }
}
