package com.nornezo.sdk.models.item;

import java.io.Serializable;
import java.util.List;

/**
 * One episode of a series or variety show. index is the 1-based episode number as text.
 */
public class SeriesItem implements Serializable {
    private String code;
    private String index;
    private String item_name;
    private List<ImageFile> image_files;
    private List<MediaFile> media_files;

    public String getCode() { return code; }
    public String getIndex() { return index; }
    public String getItem_name() { return item_name; }
    public List<ImageFile> getImageFiles() { return image_files; }
    public List<MediaFile> getMediaFiles() { return media_files; }

    @Override
    public String toString() {
        return "SeriesItem{code=" + code + ", index=" + index + ", item_name=" + item_name + "}";
    }
}
