/*
 * Holds the current hide round as the parser sets it: ids, dan counts and times as ints, a
 * RaidState phase, whether the user is the banker, hash and random strings, and the bets placed so
 * far. Unlike Match it carries a phase and a banker flag but no settle list.
 */
package com.norvonor.firefox.game.model;

import java.util.ArrayList;

/** The current hide round (FoxApi.parseHide). */
public class Raid {
    private int hideId;
    /**
     * banker defaults to false when the parser leaves it unset.
     */
    private boolean banker;
    private int hideFireFoxId;
    private int hideDanQty;
    private int created;
    private int deadline;
    /**
     * status is null until set, and a switch on it would then throw NullPointerException.
     */
    private RaidState status;
    private int betDanQty;
    /**
     * maxBetDanQty is stored beside betDanQty. No check here ties one to the other.
     */
    private int maxBetDanQty;
    private int updated;
    private String hash;
    private String random;
    /**
     * Bet rows are kept by reference and stay null until set.
     */
    private ArrayList<Trait> betList;

    public void setHideId(int hideId) { this.hideId = hideId; }
    public int getHideId() { return hideId; }
    public void setBanker(boolean banker) { this.banker = banker; }
    public boolean isBanker() { return banker; }
    public void setHideFireFoxId(int hideFireFoxId) { this.hideFireFoxId = hideFireFoxId; }
    public int getHideFireFoxId() { return hideFireFoxId; }
    public void setHideDanQty(int hideDanQty) { this.hideDanQty = hideDanQty; }
    public int getHideDanQty() { return hideDanQty; }
    public void setCreated(int created) { this.created = created; }
    public int getCreated() { return created; }
    public void setDeadline(int deadline) { this.deadline = deadline; }
    public int getDeadline() { return deadline; }
    public void setStatus(RaidState status) { this.status = status; }
    public RaidState getStatus() { return status; }
    public void setBetDanQty(int betDanQty) { this.betDanQty = betDanQty; }
    public int getBetDanQty() { return betDanQty; }
    public void setMaxBetDanQty(int maxBetDanQty) { this.maxBetDanQty = maxBetDanQty; }
    public int getMaxBetDanQty() { return maxBetDanQty; }
    public void setUpdated(int updated) { this.updated = updated; }
    public void setHash(String hash) { this.hash = hash; }
    public String getHash() { return hash; }
    public void setRandom(String random) { this.random = random; }
    public String getRandom() { return random; }
    public void setBetList(ArrayList<Trait> betList) { this.betList = betList; }
    public ArrayList<Trait> getBetList() { return betList; }
}
