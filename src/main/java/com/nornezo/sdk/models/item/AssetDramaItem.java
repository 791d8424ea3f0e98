package com.nornezo.sdk.models.item;

/**
 * One episode entry of an asset.
 */
public class AssetDramaItem {
}
