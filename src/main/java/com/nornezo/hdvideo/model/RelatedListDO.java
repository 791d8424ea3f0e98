/*
 * Wraps the related recommendations as a list of SDK Content items; the list is null until set.
 */
package com.nornezo.hdvideo.model;

import com.nornezo.sdk.models.item.Content;

import java.io.Serializable;
import java.util.List;

/**
 * 相关推荐数据
 *
 */
public class RelatedListDO implements Serializable {
    public List<Content> datas;
}
