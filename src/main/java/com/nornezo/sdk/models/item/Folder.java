/*
 * Holds one catalogue folder: its code, name, icon address and the code of its parent folder; only
 * code and name can be set after creation.
 */
package com.nornezo.sdk.models.item;

import java.io.Serializable;

/**
 * A catalogue folder (column).
 */
public class Folder implements Serializable {
    private String code;
    private String name;
    private String icon_url;
    private String parent_folder_code;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon_url() { return icon_url; }
    public String getParent_folder_code() { return parent_folder_code; }
}
