/*
 * Holds one finished hide round: ids and dan counts as ints, random and hash strings, three int
 * times, and the bet and settle lists as Trait and Record rows. The parser fills it through
 * setters, and screens read the values back unchanged.
 */
package com.norvonor.firefox.game.model;

import java.util.ArrayList;

/** A past hide round (FoxApi.parseHideList). */
public class Match {
    private int hideId;
    private int hideFireFoxId;
    private int hideDanQty;
    private String random;
    private String hash;
    private int created;
    private int updated;
    private int deadline;
    /**
     * betDanQty and maxBetDanQty are independent ints. Nothing here keeps betDanQty at or below
     * the maximum.
     */
    private int betDanQty;
    private int maxBetDanQty;
    /**
     * Both lists are stored by reference and stay null when unset. A missing list and an empty
     * list are different cases for callers.
     */
    private ArrayList<Trait> betList;
    /**
     * Each Record is one settle row of six positional strings, read in the order the parser added
     * them.
     */
    private ArrayList<Record> settleList;

    public void setHideId(int hideId) { this.hideId = hideId; }
    public int getHideId() { return hideId; }
    public void setHideFireFoxId(int hideFireFoxId) { this.hideFireFoxId = hideFireFoxId; }
    public int getHideFireFoxId() { return hideFireFoxId; }
    public void setHideDanQty(int hideDanQty) { this.hideDanQty = hideDanQty; }
    public int getHideDanQty() { return hideDanQty; }
    public void setRandom(String random) { this.random = random; }
    public String getRandom() { return random; }
    public void setHash(String hash) { this.hash = hash; }
    public String getHash() { return hash; }
    public void setCreated(int created) { this.created = created; }
    public int getCreated() { return created; }
    public void setUpdated(int updated) { this.updated = updated; }
    public void setDeadline(int deadline) { this.deadline = deadline; }
    public int getDeadline() { return deadline; }
    public void setBetDanQty(int betDanQty) { this.betDanQty = betDanQty; }
    public int getBetDanQty() { return betDanQty; }
    public void setMaxBetDanQty(int maxBetDanQty) { this.maxBetDanQty = maxBetDanQty; }
    public int getMaxBetDanQty() { return maxBetDanQty; }
    public void setBetList(ArrayList<Trait> betList) { this.betList = betList; }
    public ArrayList<Trait> getBetList() { return betList; }
    public void setSettleList(ArrayList<Record> settleList) { this.settleList = settleList; }
    public ArrayList<Record> getSettleList() { return settleList; }
}
