/*
 * Pairs one page descriptor with the list of collection records on that page. Both are plain
 * references that are set and read as they are, and toString prints both.
 */
package com.nornezo.hdvideo.bean;

import java.util.List;

public class CollectionListItem {

    private CollectionPage page;
    private List<CollectionJsonObj> list;

    public CollectionPage getPage() {
        return page;
    }

    public void setPage(CollectionPage page) {
        this.page = page;
    }

    public List<CollectionJsonObj> getList() {
        return list;
    }

    public void setList(List<CollectionJsonObj> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "CollectionListItem{" +
                "page=" + page +
                ", list=" + list +
                '}';
    }
}
