package com.nornezo.hdvideo.model;

import com.google.gson.JsonElement;

/**
 * 广告数据
 *
 */
public class BannerDO {
    public int width = 0;// 宽
    public int height = 0;// 高
    public int type = 0;// 类型
    public String html = "";// 自定义html
    public String img = "";// 图片链接
    public String url = "";// 跳转目标
    public String clickUrl = "";// 点击链接
    /**
     * track and imp stay raw JsonElement, so callers must check for null and for array or object
     * shape themselves.
     */
    public JsonElement track = null;// 点击曝光
    public JsonElement imp = null;// 有效曝光

    public BannerDO() {
    }

}
