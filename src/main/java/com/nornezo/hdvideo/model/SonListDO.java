/*
 * Holds one episode of a series selection list: name, picture, id, ym and info, with a downloaded
 * flag that starts false.
 */
package com.nornezo.hdvideo.model;

import java.io.Serializable;

/**
 * 系列剧详情-选集列表
 *
 */
public class SonListDO implements Serializable {
    public String name = "";
    public String pic = "";
    public String id = "";
    public String ym = "";
    public String info = "";
    public boolean isDownloaded = false;

    public SonListDO() {
    }

}
