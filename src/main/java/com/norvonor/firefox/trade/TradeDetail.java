package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Amounts can be read only as formatted strings, since there are no BigDecimal getters. Total and
 * fiat amounts use 2 decimals, and crypto, fee and remaining amounts use 8. All are truncated with
 * ROUND_FLOOR.
 */
public class TradeDetail {
	
  private String orderNo;
  private String remark;
  private String channel;
  private String accountName;
  private String paymentMethod;
  /**
   * Null until set; there is no default status here.
   */
  private OrderStatus status;
  private BigDecimal totalAmount;
  private BigDecimal fiatAmount;
  private BigDecimal cryptoAmount;
  private BigDecimal feeAmount;
  private BigDecimal remainingAmount;
  private String bankName;
  /**
   * visible, fromSystem and disputed start false by the language default.
   */
  private boolean visible;
  private String message;
  private boolean fromSystem;
  private boolean disputed;
  /**
   * Both times default to 0; this class fixes no unit for them.
   */
  private long expireTime;
  private long createdTime;
  private String receiptUrl;
  public String getOrderNo() {
    return orderNo;
  }
  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }
  public String getTotalAmountText() {
    // Null returns "0" unformatted. Example: 88.567 becomes "88.56"; the last digit is dropped
    // rather than rounded up.
    return totalAmount==null?"0":Formatter.formatAmount(totalAmount.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setTotalAmount(BigDecimal totalAmount) {
    this.totalAmount = totalAmount;
  }
  public String getCryptoAmountText() {
    // Eight decimals, e.g. 1.123456789 becomes "1.12345678".
    return cryptoAmount==null?"0":Formatter.formatAmount(cryptoAmount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setCryptoAmount(BigDecimal cryptoAmount) {
    this.cryptoAmount = cryptoAmount;
  }
  public String getFiatAmountText() {
    return fiatAmount==null?"0":Formatter.formatAmount(fiatAmount.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setFiatAmount(BigDecimal fiatAmount) {
    this.fiatAmount = fiatAmount;
  }
  public String getFeeAmountText() {
    return feeAmount==null?"0":Formatter.formatAmount(feeAmount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setFeeAmount(BigDecimal feeAmount) {
    this.feeAmount = feeAmount;
  }
  public String getBankName() {
    return bankName;
  }
  public void setBankName(String bankName) {
    this.bankName = bankName;
  }
  public String getRemark() {
    return remark;
  }
  public void setRemark(String remark) {
    this.remark = remark;
  }
  
  public String getAccountName() {
    return accountName;
  }
  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }
  public String getPaymentMethod() {
    return paymentMethod;
  }
  public void setPaymentMethod(String paymentMethod) {
    this.paymentMethod = paymentMethod;
  }
  public String getChannel() {
    return channel;
  }
  public void setChannel(String channel) {
    this.channel = channel;
  }
 
  public OrderStatus getStatus() {
    return status;
  }
  public void setStatus(OrderStatus status) {
    this.status = status;
  }
  public boolean isVisible() {
    return visible;
  }
  public void setVisible(boolean visible) {
    this.visible = visible;
  }
  public boolean isFromSystem() {
    return fromSystem;
  }
  public void setFromSystem(boolean fromSystem) {
    this.fromSystem = fromSystem;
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
  public String getRemainingAmountText() {
    return remainingAmount==null?"0":Formatter.formatAmount(remainingAmount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setRemainingAmount(BigDecimal remainingAmount) {
    this.remainingAmount = remainingAmount;
  }
  public long getCreatedTime() {
    return createdTime;
  }
  public void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }
  public String getReceiptUrl() {
    return receiptUrl;
  }
  public void setReceiptUrl(String receiptUrl) {
    this.receiptUrl = receiptUrl;
  }
public String getMessage() {
	return message;
}
public void setMessage(String message) {
	this.message = message;
}

}
