package com.nornezo.sdk.models.item;

import java.io.Serializable;

/**
 * The stream of a live channel.
 */
public class Channel implements Serializable {
    private String play_url;

    public String getPlay_url() { return play_url; }
}
