/*
 * Holds one dig reward: the amount as a BigDecimal, null until set, and an int creation time, 0
 * until set.
 */
package com.norvonor.firefox.game.model;

import java.math.BigDecimal;

/** One dig reward entry (FoxApi.parseRewards). */
public class Quote {
    private BigDecimal reward;
    private int created;

    public void setReward(BigDecimal reward) { this.reward = reward; }
    public BigDecimal getReward() { return reward; }
    public void setCreated(int created) { this.created = created; }
    public int getCreated() { return created; }
}
