/*
 * Holds one trade as a flat record: order number, party names, currencies, status, amount, price,
 * both fees, quantity, bank name, seller message, dispute id and times. It has no payment flags or
 * nested objects, unlike Order. Amounts are set as BigDecimal and each is read through its own
 * text getter. Every text getter returns the literal "0" for null and otherwise runs setScale,
 * toPlainString and Formatter.formatAmount.
 */
package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Amounts can be read only as formatted strings, since there are no BigDecimal getters. Amount and
 * price use 2 decimals, and qty and both fees use 8. All are truncated with
 * ROUND_FLOOR.
 */
public class TradeDetail {
	
  private String orderNo;
  private String buyerName;
  private String tradeCurrency;
  private String cryptoCurrency;
  private String sellerName;
  /**
   * Null until set; nothing here keeps it consistent with disputed or buyerTaking.
   */
  private OrderStatus status;
  /**
   * Fiat total, shown with 2 decimals by getAmountText.
   */
  private BigDecimal amount;
  private BigDecimal price;
  private BigDecimal buyerFee;
  private BigDecimal sellerFee;
  private BigDecimal qty;
  /**
   * Plain text, returned as stored.
   */
  private String bankName;
  /**
   * buy, buyerTaking and disputed start false by the language default.
   */
  private boolean buy;
  private String sellerMessage;
  private boolean buyerTaking;
  private boolean disputed;
  /**
   * Both times are longs defaulting to 0 with no unit fixed here.
   */
  private long expireTime;
  private long createdTime;
  /**
   * Returned as stored, with no link to the disputed flag.
   */
  private String dispId;
  public String getOrderNo() {
    return orderNo;
  }
  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }
  public String getAmountText() {
    // Example: 1234.567 becomes "1234.56" after the floor; null gives "0" without formatting.
    return amount==null?"0":Formatter.formatAmount(amount.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }
  public String getBuyerFeeText() {
    // Eight decimals, so 0.0025 becomes "0.00250000" before formatAmount.
    return buyerFee==null?"0":Formatter.formatAmount(buyerFee.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setBuyerFee(BigDecimal buyerFee) {
    this.buyerFee = buyerFee;
  }
  public String getPriceText() {
    // Two decimals with ROUND_FLOOR, so 7.999 becomes "7.99" and is never rounded up to 8.
    return price==null?"0":Formatter.formatAmount(price.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setPrice(BigDecimal price) {
    this.price = price;
  }
  public String getSellerFeeText() {
    // Same 8-decimal rule as getBuyerFeeText, applied to the seller fee.
    return sellerFee==null?"0":Formatter.formatAmount(sellerFee.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setSellerFee(BigDecimal sellerFee) {
    this.sellerFee = sellerFee;
  }
  public String getBankName() {
    return bankName;
  }
  public void setBankName(String bankName) {
    this.bankName = bankName;
  }
  public String getBuyerName() {
    return buyerName;
  }
  public void setBuyerName(String buyerName) {
    this.buyerName = buyerName;
  }
  
  public String getCryptoCurrency() {
    return cryptoCurrency;
  }
  public void setCryptoCurrency(String cryptoCurrency) {
    this.cryptoCurrency = cryptoCurrency;
  }
  public String getSellerName() {
    return sellerName;
  }
  public void setSellerName(String sellerName) {
    this.sellerName = sellerName;
  }
  public String getTradeCurrency() {
    return tradeCurrency;
  }
  public void setTradeCurrency(String tradeCurrency) {
    this.tradeCurrency = tradeCurrency;
  }
 
  public OrderStatus getStatus() {
    return status;
  }
  public void setStatus(OrderStatus status) {
    this.status = status;
  }
  public boolean isBuy() {
    return buy;
  }
  public void setBuy(boolean buy) {
    this.buy = buy;
  }
  public boolean isBuyerTaking() {
    return buyerTaking;
  }
  public void setBuyerTaking(boolean buyerTaking) {
    this.buyerTaking = buyerTaking;
  }
  public boolean isDisputed() {
    return disputed;
  }
  public void setDisputed(boolean disputed) {
    this.disputed = disputed;
  }
  public long getExpireTime() {
    return expireTime;
  }
  public void setExpireTime(long expireTime) {
    this.expireTime = expireTime;
  }
  public String getQtyText() {
    // Example: 0.123456789 becomes "0.12345678"; the ninth digit is dropped, not rounded.
    return qty==null?"0":Formatter.formatAmount(qty.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setQty(BigDecimal qty) {
    this.qty = qty;
  }
  public long getCreatedTime() {
    return createdTime;
  }
  public void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }
  public String getDispId() {
    return dispId;
  }
  public void setDispId(String dispId) {
    this.dispId = dispId;
  }
public String getSellerMessage() {
	return sellerMessage;
}
public void setSellerMessage(String sellerMessage) {
	this.sellerMessage = sellerMessage;
}

}
