/*
 * Holds one fox's state as the parser sets it: look and birth lists, current and birth stats as
 * ints, amounts as BigDecimal, two address strings, a PetStatus and whether the fox is the user's.
 * Screens read it through the getters. The class computes and validates nothing, so unset fields
 * stay null, 0 or false.
 */
package com.norvonor.firefox.game.model;

import java.math.BigDecimal;
import java.util.ArrayList;

/** A fox as FoxApi.parseFoxes/parseFox fill it; each getter returns the key its screens show. */
public class Creature {
    private int id;
    /**
     * All four appearance and birth lists are kept by reference. A caller changing a returned list
     * changes this fox.
     */
    private ArrayList<Integer> appearance;
    private ArrayList<Integer> leftAppearance;
    private ArrayList<Integer> rightAppearance;
    private ArrayList<Integer> birth;
    /**
     * created is a long, unlike the int times on Batch, Listing and Raid, so it can hold values
     * beyond the int range.
     */
    private long created;
    /**
     * The birth stats are separate fields from grow, mate and dig below; setting one never changes
     * the other.
     */
    private int birthGrow;
    private int birthMate;
    private int birthDig;
    public int generation;
    /**
     * nextMateTime and the counters are ints that default to 0 when the parser leaves them unset.
     */
    private int nextMateTime;
    private int weight;
    private int grow;
    private int mate;
    private int mateCount;
    private int dig;
    private int digCount;
    private int feedDanToday;
    /**
     * The BigDecimal amounts keep the scale they arrive with. Compare them with compareTo, because
     * equals treats 1.0 and 1.00 as different.
     */
    private BigDecimal totalReward;
    private BigDecimal price;
    private BigDecimal feedToday;
    private BigDecimal preDigQty;
    private BigDecimal digScore;
    private BigDecimal totalRewardPool;
    private BigDecimal totalScorePool;
    /**
     * Both addresses are raw strings, null until set, and nothing here checks their format.
     */
    private String boundAddress;
    private String feedAddress;
    /**
     * status is null until set, and a switch on a null enum throws NullPointerException, so
     * readers must check for it first.
     */
    private PetStatus status;
    /**
     * mine defaults to false, so a fox counts as someone else's unless the parser sets it.
     */
    private boolean mine;

    public void setId(int id) { this.id = id; }
    public int getId() { return id; }
    public void setAppearance(ArrayList<Integer> appearance) { this.appearance = appearance; }
    public ArrayList<Integer> getAppearance() { return appearance; }
    public void setLeftAppearance(ArrayList<Integer> leftAppearance) { this.leftAppearance = leftAppearance; }
    public ArrayList<Integer> getLeftAppearance() { return leftAppearance; }
    public void setRightAppearance(ArrayList<Integer> rightAppearance) { this.rightAppearance = rightAppearance; }
    public ArrayList<Integer> getRightAppearance() { return rightAppearance; }
    public void setBirth(ArrayList<Integer> birth) { this.birth = birth; }
    public ArrayList<Integer> getBirth() { return birth; }
    public void setCreated(long created) { this.created = created; }
    public long getCreated() { return created; }
    public void setBirthGrow(int birthGrow) { this.birthGrow = birthGrow; }
    public int getBirthGrow() { return birthGrow; }
    public void setBirthMate(int birthMate) { this.birthMate = birthMate; }
    public int getBirthMate() { return birthMate; }
    public void setBirthDig(int birthDig) { this.birthDig = birthDig; }
    public int getBirthDig() { return birthDig; }
    public void setGeneration(int generation) { this.generation = generation; }
    public int getGeneration() { return generation; }
    public void setNextMateTime(int nextMateTime) { this.nextMateTime = nextMateTime; }
    public int getNextMateTime() { return nextMateTime; }
    public void setWeight(int weight) { this.weight = weight; }
    public int getWeight() { return weight; }
    public void setGrow(int grow) { this.grow = grow; }
    public int getGrow() { return grow; }
    public void setMate(int mate) { this.mate = mate; }
    public int getMate() { return mate; }
    public void setMateCount(int mateCount) { this.mateCount = mateCount; }
    public int getMateCount() { return mateCount; }
    public void setDig(int dig) { this.dig = dig; }
    public int getDig() { return dig; }
    public void setDigCount(int digCount) { this.digCount = digCount; }
    public int getDigCount() { return digCount; }
    public void setFeedDanToday(int feedDanToday) { this.feedDanToday = feedDanToday; }
    public int getFeedDanToday() { return feedDanToday; }
    public void setTotalReward(BigDecimal totalReward) { this.totalReward = totalReward; }
    public BigDecimal getTotalReward() { return totalReward; }
    public void setPrice(BigDecimal price) { this.price = price; }
    public BigDecimal getPrice() { return price; }
    public void setFeedToday(BigDecimal feedToday) { this.feedToday = feedToday; }
    public BigDecimal getFeedToday() { return feedToday; }
    public void setPreDigQty(BigDecimal preDigQty) { this.preDigQty = preDigQty; }
    public BigDecimal getPreDigQty() { return preDigQty; }
    public void setDigScore(BigDecimal digScore) { this.digScore = digScore; }
    public BigDecimal getDigScore() { return digScore; }
    public void setTotalRewardPool(BigDecimal totalRewardPool) { this.totalRewardPool = totalRewardPool; }
    public BigDecimal getTotalRewardPool() { return totalRewardPool; }
    public void setTotalScorePool(BigDecimal totalScorePool) { this.totalScorePool = totalScorePool; }
    public BigDecimal getTotalScorePool() { return totalScorePool; }
    public void setBoundAddress(String boundAddress) { this.boundAddress = boundAddress; }
    public String getBoundAddress() { return boundAddress; }
    public void setFeedAddress(String feedAddress) { this.feedAddress = feedAddress; }
    public String getFeedAddress() { return feedAddress; }
    public void setStatus(PetStatus status) { this.status = status; }
    public PetStatus getStatus() { return status; }
    public void setMine(boolean mine) { this.mine = mine; }
    public boolean isMine() { return mine; }
}
