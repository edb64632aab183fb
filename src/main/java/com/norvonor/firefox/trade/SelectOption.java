/*
 * Pairs an int code with a text label; an unset code reads 0 and an unset label reads null.
 */
package com.norvonor.firefox.trade;

public class SelectOption
{

    private int code;
    private String label;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
