/*
 * Holds one entry of a category list as plain public fields, with normal and alternate icon
 * resource ids plus the cid and type fields, and can be serialized.
 */
package com.nornezo.hdvideo.model;

import java.io.Serializable;

/**
 * 分类列表项数据
 *
 */
public class CategoryDO implements Serializable {
    public int index = 0;
    public String name = "";
    public int iconId = 0;
    public int iconId_y = 0;

    public String cid;
    public int show_type;
    public int show_list_type;
    public String type_name;

    public CategoryDO() {
    }

    @Override
    public String toString() {
        // Prints only name, the two icon ids and cid; index, show_type, show_list_type and
        // type_name are left out.
        return "CategoryDO{" +
                "name='" + name + '\'' +
                ", iconId=" + iconId +
                ", iconId_y=" + iconId_y +
                ", cid='" + cid + '\'' +
                '}';
    }
}
