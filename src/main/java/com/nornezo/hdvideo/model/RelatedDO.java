/*
 * Holds one related-recommendation entry: numeric id, two picture addresses, name and info. It is
 * serializable, and toString prints every field.
 */
package com.nornezo.hdvideo.model;

import java.io.Serializable;

/**
 * 相关推荐列表项数据
 *
 */
public class RelatedDO implements Serializable {
    public int id = 0;
    public String pic = "";
    public String intropic = "";
    public String name = "";
    public String info = "";

    public RelatedDO() {
    }

    @Override
    public String toString() {
        return "RelatedDO{" + "id=" + id + ", pic='" + pic + '\'' + ", intropic='" + intropic + '\'' + ", name='" + name
                + '\'' + ", info='" + info + '\'' + '}';
    }

}
