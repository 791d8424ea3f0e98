/*
 * Holds the name of one hot search word, readable and settable.
 */
package com.nornezo.sdk.models.item;

/**
 * A hot search word.
 */
public class Hotword {
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
