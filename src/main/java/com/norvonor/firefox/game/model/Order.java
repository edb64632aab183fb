/*
 * Holds one exchange order: a type string, limit quantity, price and amount, executed quantity and
 * amount, long times and an OrderStatus. The parser sets the values and they are read back
 * unchanged; the class computes nothing from them.
 */
package com.norvonor.firefox.game.model;

import java.math.BigDecimal;

/** An FFD/OSC exchange order (FoxApi.parseOrders). */
public class Order {
    private int id;
    private String orderType;
    /**
     * Quantities, prices and amounts are BigDecimal, so decimal values keep their exact digits.
     * Compare them with compareTo rather than equals.
     */
    private BigDecimal limitQty;
    private BigDecimal price;
    private BigDecimal limitAmount;
    /**
     * Both times are longs that stay 0 when the parser does not set them.
     */
    private long created;
    private long updated;
    private OrderStatus status;
    public BigDecimal executedQty;
    private BigDecimal executedAmount;

    public void setId(int id) { this.id = id; }
    public int getId() { return id; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getOrderType() { return orderType; }
    public void setLimitQty(BigDecimal limitQty) { this.limitQty = limitQty; }
    public BigDecimal getLimitQty() { return limitQty; }
    public void setPrice(BigDecimal price) { this.price = price; }
    public BigDecimal getPrice() { return price; }
    public void setLimitAmount(BigDecimal limitAmount) { this.limitAmount = limitAmount; }
    public void setCreated(long created) { this.created = created; }
    public long getCreated() { return created; }
    public void setUpdated(long updated) { this.updated = updated; }
    public void setStatus(OrderStatus status) { this.status = status; }
    public void setExecutedQty(BigDecimal executedQty) { this.executedQty = executedQty; }
    public BigDecimal getExecutedQty() { return executedQty; }
    public void setExecutedAmount(BigDecimal executedAmount) { this.executedAmount = executedAmount; }
    public BigDecimal getExecutedAmount() { return executedAmount; }
}
