package com.norvonor.firefox.game.model;

import java.util.ArrayList;

/** One lucky-draw record (FoxApi.parseBirthRecords). */
public class Batch {
    private String id;
    private ArrayList<Integer> appearance;
    private int created;
    private int birthGrow;
    private int birthMate;
    private int birthDig;
    private int generation;
    private String hash;

    public void setId(String id) { this.id = id; }
    public String getTitle() { return id; }
    public void setAppearance(ArrayList<Integer> appearance) { this.appearance = appearance; }
    public ArrayList<Integer> getItems() { return appearance; }
    public void setCreated(int created) { this.created = created; }
    public int getSize() { return created; }
    public void setBirthGrow(int birthGrow) { this.birthGrow = birthGrow; }
    public int getOffset() { return birthGrow; }
    public void setBirthMate(int birthMate) { this.birthMate = birthMate; }
    public int getLimit() { return birthMate; }
    public void setBirthDig(int birthDig) { this.birthDig = birthDig; }
    public int getPage() { return birthDig; }
    public void setGeneration(int generation) { this.generation = generation; }
    public int getTotal() { return generation; }
    public void setHash(String hash) { this.hash = hash; }
}
