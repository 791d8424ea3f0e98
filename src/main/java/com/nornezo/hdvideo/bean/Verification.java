package com.nornezo.hdvideo.bean;

/**
 * Sent as JSON with every user content command: who the user is (the openId of the login) and the
 * time of the request. The timestamp is also the key the command's value is encrypted with.
 */
public class Verification {
    private String openId;
    private String timestamp;

    public Verification(String openId, String timestamp) {
        this.openId = openId;
        this.timestamp = timestamp;
    }

    public String getTimestamp() { return timestamp; }
}
