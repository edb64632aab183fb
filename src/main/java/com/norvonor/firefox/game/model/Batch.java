/*
 * Holds one lucky-draw record as plain mutable fields that its parser sets one by one. Nothing is
 * checked or derived, so an unset field keeps its default: null for id, appearance and hash, and 0
 * for the ints.
 */
package com.norvonor.firefox.game.model;

import java.util.ArrayList;

/** One lucky-draw record (FoxApi.parseBirthRecords). */
public class Batch {
    private String id;
    /**
     * The list is stored by reference as given, so changes made through the getter show in this
     * record.
     */
    private ArrayList<Integer> appearance;
    private int created;
    private int birthGrow;
    private int birthMate;
    private int birthDig;
    private int generation;
    private String hash;

    public void setId(String id) { this.id = id; }
    public String getId() { return id; }
    public void setAppearance(ArrayList<Integer> appearance) { this.appearance = appearance; }
    public ArrayList<Integer> getAppearance() { return appearance; }
    public void setCreated(int created) { this.created = created; }
    public int getCreated() { return created; }
    public void setBirthGrow(int birthGrow) { this.birthGrow = birthGrow; }
    public int getBirthGrow() { return birthGrow; }
    public void setBirthMate(int birthMate) { this.birthMate = birthMate; }
    public int getBirthMate() { return birthMate; }
    public void setBirthDig(int birthDig) { this.birthDig = birthDig; }
    public int getBirthDig() { return birthDig; }
    public void setGeneration(int generation) { this.generation = generation; }
    public int getGeneration() { return generation; }
    public void setHash(String hash) { this.hash = hash; }
}
