/*
 * Stores one playback record as a row of the tb_play_history table, with position, total duration
 * and update time. Three checks turn the type string into series, variety or live flags.
 */
package com.nornezo.hdvideo.model;

import com.lidroid.xutils.db.annotation.Table;
import com.nornezo.sdk.models.BaseBean;

/**
 * 播放记录数据
 *
 */
@Table(name = "tb_play_history")
public class PlayHistoryDO extends BaseBean {
    public int id = 0;
    public String history_id = "";// 历史记录id
    public String cid = "";// 点播的一级id
    public String name = "";// 名字
    public String pic = "";// 图片
    public String folder_code = "";// 父节点id
    public int episode = -1;// 剧集编号。如果不是剧集就是-1
    public String date_time = "";// 播放时间
    public long current_time = 0;// 当前播放时长
    public long duration = 0;// 总时长
    public long time = 0;// 更新时间
    public String type = "";
    public String folder_name = "";
    public String pid = "";// 点播的二级id

    /**
     * Same test as CollectDO.isSeries: the escaped series name or "2", and a null type gives
     * false.
     */
    public boolean isSeries() {
        return "\u7535\u89c6\u5267".equals(type) || "2".equals(type);
    }

    public boolean isVariety() {
        return "\u7535\u89c6\u4e13\u680f\u6863".equals(type) || "4".equals(type);
    }

    /**
     * Only the escaped live name counts; unlike the other two checks there is no numeric code.
     */
    public boolean isLive() {
        return "\u76f4\u64ad".equals(type);
    }
}
