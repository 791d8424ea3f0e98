package com.nornezo.sdk.models.item;

/**
 * The catalogue's update message: the newest version, its message, the apk url and whether the
 * update is forced.
 */
public class ClientUpdateMessage {
    public String version_code;
    public String version_name;
    public String message;
    public String url;
    public String force;
}
