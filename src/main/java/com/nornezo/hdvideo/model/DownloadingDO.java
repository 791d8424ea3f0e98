/*
 * One row of the xUtils table tb_downloading, describing one HLS video downloaded segment by
 * segment. curr is the last finished segment, size is the segment total, pause is 1 or 0, and
 * process is the progress text. Fields start as empty strings or zero, not null.
 */
package com.nornezo.hdvideo.model;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 下载任务数据：一个HLS视频的分片下载进度
 */
@Table(name = "tb_downloading")
public class DownloadingDO {
    public int id = 0;
    public String cid = "";// 内容编号（按此查询）
    public String name = "";// 名字
    public String path = "";// 远程m3u8地址
    public String localUrl = "";// 本地分片目录
    public String pic = "";// 图片
    public String process = "";// 进度，"下载已完成"表示已完成
    public String episode = "";// 剧集编号，从0开始；不是剧集为空
    public int curr = 0;// 最后完成的分片序号
    public int size = 0;// 分片总数
    public int pause = 0;// 1 : 暂停   0 : 下载中

    public String getEpisode() {
        return episode;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setCurr(int curr) {
        this.curr = curr;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
