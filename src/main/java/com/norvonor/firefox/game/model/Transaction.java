/*
 * Holds one trade record: ids, a buy flag, a BigDecimal price, long times, type and status
 * strings, and from, to and txid strings. The parser fills it with setters, and screens read most
 * fields back unchanged.
 */
package com.norvonor.firefox.game.model;

import java.math.BigDecimal;

/** A fox or mating-right trade record (FoxApi.parseTrades). */
public class Transaction {
    private int id;
    private int sellFireFoxId;
    private int buyMateId;
    /**
     * buy defaults to false, so an unset record reads as not a buy.
     */
    private boolean buy;
    private BigDecimal price;
    private long created;
    private long updated;
    private String type;
    /**
     * status here is a raw string rather than an enum as in Order, so any server value is kept as
     * is and compared by exact text.
     */
    private String status;
    /**
     * deadline is a long like created, and it is 0 when the parser does not set it.
     */
    private long deadline;
    /**
     * from and to are plain strings, null until set.
     */
    private String from;
    private String to;
    private String txid;

    public void setId(int id) { this.id = id; }
    public int getId() { return id; }
    public void setSellFireFoxId(int sellFireFoxId) { this.sellFireFoxId = sellFireFoxId; }
    public int getSellFireFoxId() { return sellFireFoxId; }
    public void setBuyMateId(int buyMateId) { this.buyMateId = buyMateId; }
    public int getBuyMateId() { return buyMateId; }
    public void setBuy(boolean buy) { this.buy = buy; }
    public boolean isBuy() { return buy; }
    public void setPrice(BigDecimal price) { this.price = price; }
    public BigDecimal getPrice() { return price; }
    public void setCreated(long created) { this.created = created; }
    public long getCreated() { return created; }
    public void setUpdated(long updated) { this.updated = updated; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setStatus(String status) { this.status = status; }
    public String getStatus() { return status; }
    public void setDeadline(long deadline) { this.deadline = deadline; }
    public long getDeadline() { return deadline; }
    public void setFrom(String from) { this.from = from; }
    public String getFrom() { return from; }
    public void setTo(String to) { this.to = to; }
    public String getTo() { return to; }
    public void setTxid(String txid) { this.txid = txid; }
}
