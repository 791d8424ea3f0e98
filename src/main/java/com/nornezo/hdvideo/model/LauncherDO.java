/*
 * Holds launch-page data: image address, stay time, expiry and timestamps, with zero or empty
 * defaults.
 */
package com.nornezo.hdvideo.model;

/**
 * 启动页数据
 *
 */
public class LauncherDO {
    public String img = "";// 图片链接
    public int stay = 0;// 停留时间
    public long expire = 0;// 过期时间
    public String headDate = "";
    public String timestamp = "";// 时间戳

    public LauncherDO() {
    }

}
