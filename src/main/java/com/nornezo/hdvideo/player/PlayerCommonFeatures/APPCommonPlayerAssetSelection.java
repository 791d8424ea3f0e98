package com.nornezo.hdvideo.player.PlayerCommonFeatures;

/**
 * The source whose assets (video, audio, subtitle tracks) the screen selects from: the player, or
 * the downloader while it downloads.
 */
public interface APPCommonPlayerAssetSelection {
}
