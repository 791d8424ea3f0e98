package com.nornezo.sdk.models.item;

import java.util.List;

/**
 * A banner asset: title, picture, total episode count and the episodes out so far.
 */
public class AssetItem {
    public String title;
    public String pic;
    public String total_count;
    public List<AssetDramaItem> dramadata;
}
