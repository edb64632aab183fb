/*
 * Holds one feed or dan log entry. The feed amount is a BigDecimal, the stat changes and dan count
 * are ints, creation is an int time, and txid and hash are strings. The parser sets the fields one
 * by one and they are read back unchanged; unset ones stay null or 0.
 */
package com.norvonor.firefox.game.model;

import java.math.BigDecimal;

/** One feed or dan log entry (FoxApi.parseFeedRecords). */
public class Listing {
    /**
     * feed is the only decimal field. It stays null when the entry has no feed, so a display must
     * check before formatting it.
     */
    private BigDecimal feed;
    private int grow;
    private int mate;
    private int dig;
    private int weight;
    private int dan;
    private int created;
    private String txid;
    private String hash;

    public void setFeed(BigDecimal feed) { this.feed = feed; }
    public BigDecimal getFeed() { return feed; }
    public void setGrow(int grow) { this.grow = grow; }
    public int getGrow() { return grow; }
    public void setMate(int mate) { this.mate = mate; }
    public int getMate() { return mate; }
    public void setDig(int dig) { this.dig = dig; }
    public int getDig() { return dig; }
    public void setWeight(int weight) { this.weight = weight; }
    public int getWeight() { return weight; }
    public void setDan(int dan) { this.dan = dan; }
    public int getDan() { return dan; }
    public void setCreated(int created) { this.created = created; }
    public int getCreated() { return created; }
    public void setTxid(String txid) { this.txid = txid; }
    public String getTxid() { return txid; }
    public void setHash(String hash) { this.hash = hash; }
    public String getHash() { return hash; }
}
