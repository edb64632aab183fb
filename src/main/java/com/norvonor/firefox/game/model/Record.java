/*
 * Holds the six values of one settle_list row as strings, each set by its position and read under
 * its own getter name. The positions map one to one: the first is read by getLabel, the second by
 * getDetail, and so on through getReference for the sixth.
 */
package com.norvonor.firefox.game.model;

/** One settle_list entry "[a,b,c,d,e,f]" of a past hide round. */
public class Record {
    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;
    private String fifthValue;
    private String sixthValue;

    /**
     * Setters take raw text and parse no numbers, so callers convert values as they need.
     */
    public void setFirstValue(String firstValue) { this.firstValue = firstValue; }
    public String getLabel() { return firstValue; }
    public void setSecondValue(String secondValue) { this.secondValue = secondValue; }
    public String getDetail() { return secondValue; }
    public void setThirdValue(String thirdValue) { this.thirdValue = thirdValue; }
    public String getSource() { return thirdValue; }
    public void setFourthValue(String fourthValue) { this.fourthValue = fourthValue; }
    public String getTarget() { return fourthValue; }
    public void setFifthValue(String fifthValue) { this.fifthValue = fifthValue; }
    public String getNote() { return fifthValue; }
    public void setSixthValue(String sixthValue) { this.sixthValue = sixthValue; }
    public String getReference() { return sixthValue; }
}
