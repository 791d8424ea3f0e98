package com.nornezo.sdk.models.item;

/**
 * The update service's answer (JSON): the newest version, its message, the apk url and whether
 * the update is forced.
 */
public class UpdataInfo {
    private String versionCode;
    private String versionName;
    private String update;
    private String url;
    private boolean force;

    public String getVersionCode() { return versionCode; }
    public String getVersionName() { return versionName; }
    public String getUpdate() { return update; }
    public String getUrl() { return url; }
    public boolean getForce() { return force; }
}
