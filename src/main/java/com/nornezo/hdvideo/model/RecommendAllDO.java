/*
 * Holds a home recommendation group: name, eName and an untyped itemList whose elements stay plain
 * Object.
 */
package com.nornezo.hdvideo.model;

import java.util.List;

/**
 * 首页推荐数据
 *
 */
public class RecommendAllDO {
    public String name = "";
    public String eName = "";
    /**
     * Null until filled; toString then prints null.
     */
    public List<Object> itemList = null;

    public RecommendAllDO() {
    }

    @Override
    public String toString() {
        return "RecommendAllDO{" + "name='" + name + '\'' + ", eName='" + eName + '\'' + ", itemList=" + itemList + '}';
    }

}
