/*
 * Holds variety or column-show data as string fields, with the episode list kept as one raw
 * sonlist string. It is serializable.
 */
package com.nornezo.hdvideo.model;

import java.io.Serializable;

/**
 * 综艺和专栏档数据
 *
 */
public class VarietyDO implements Serializable {
    public String sonlist = "";// 期数列表
    public String name = "";
    public String typestr = "";
    public String director = "";
    public String livename = "";
    public String hit = "";
    public String playweek = "";
    public String desc = "";

    public VarietyDO() {
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, each quoted.
        return "VarietyDO{" + "sonlist='" + sonlist + '\'' + ", name='" + name + '\'' + ", typestr='" + typestr + '\''
                + ", director='" + director + '\'' + ", livename='" + livename + '\'' + ", hit='" + hit + '\''
                + ", playweek='" + playweek + '\'' + ", desc='" + desc + '\'' + '}';
    }

}
