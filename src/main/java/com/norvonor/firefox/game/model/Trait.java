/*
 * Holds the three values of one bet_list row as strings, in order. getName returns the first,
 * getValue the second and getType the third; all are null until set.
 */
package com.norvonor.firefox.game.model;

/** One bet_list entry "[fox id, dan qty, generation]". */
public class Trait {
    private String firstValue;
    private String secondValue;
    private String thirdValue;

    public void setFirstValue(String firstValue) { this.firstValue = firstValue; }
    public String getName() { return firstValue; }
    public void setSecondValue(String secondValue) { this.secondValue = secondValue; }
    public String getValue() { return secondValue; }
    public void setThirdValue(String thirdValue) { this.thirdValue = thirdValue; }
    public String getType() { return thirdValue; }
}
