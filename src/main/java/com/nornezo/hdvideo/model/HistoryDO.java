/*
 * Holds one history entry: picture, name and time, all strings defaulting to empty.
 */
package com.nornezo.hdvideo.model;

/**
 * 历史记录数据
 *
 */
public class HistoryDO {

    public String pic = "";// 影片图片
    public String name = "";// 影片名称
    public String time = "";

    public HistoryDO() {
    }

}
