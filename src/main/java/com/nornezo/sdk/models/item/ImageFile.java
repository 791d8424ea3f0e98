package com.nornezo.sdk.models.item;

import java.io.Serializable;

/**
 * One picture of a catalogue item. type tells the kind ("2" portrait, "3" landscape, "5" banner).
 */
public class ImageFile implements Serializable {
    private String index;
    private String type;
    private String url;

    public String getIndex() { return index; }
    public void setIndex(String index) { this.index = index; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
