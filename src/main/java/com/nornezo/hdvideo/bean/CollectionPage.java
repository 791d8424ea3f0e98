package com.nornezo.hdvideo.bean;

/**
 * The paging of a favourites or history list reply.
 */
public class CollectionPage {
    private int total_page;

    public int getTotal_page() { return total_page; }

    @Override
    public String toString() {
        return "CollectionPage{total_page=" + total_page + "}";
    }
}
