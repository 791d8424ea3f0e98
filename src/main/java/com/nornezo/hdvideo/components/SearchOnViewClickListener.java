package com.nornezo.hdvideo.components;

import com.nornezo.sdk.models.item.Content;

/**
 * Callbacks from SearchResultItem rows for play and episode taps.
 */
public interface SearchOnViewClickListener {
    /**
     * 播放
     * @param item 内容
     */
    void onPlayClick(Content item);

    /**
     * 选集播放
     * @param selectedItem 选集编号
     * @param item 内容
     */
    void onEpisodeClick(int selectedItem, Content item);
}
