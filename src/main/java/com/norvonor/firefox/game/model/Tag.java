package com.norvonor.firefox.game.model;

/** A name/number pair shown on the user's fox page. */
public class Tag {
    private String key;
    private String value;

    public void setKey(String key) { this.key = key; }
    public void setValue(String value) { this.value = value; }
}
