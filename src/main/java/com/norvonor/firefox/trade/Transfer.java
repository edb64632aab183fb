/*
 * Holds one transfer record: its address, currency, creation time, TransferStatus, and quantity
 * and fee amounts. The amounts are stored as BigDecimal and exposed only through getQtyText and
 * getFeeText.
 */
package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Transfer record with its address. Qty and fee both show 8 decimals truncated with
 * ROUND_FLOOR, and null values return "0" unformatted.
 */
public class Transfer {
	
  private String address;
  private BigDecimal fee;
  private BigDecimal qty;
  private String currency;
  private long createdTime;
  /**
   * Null until set; the values come from TransferStatus, which Deposit also uses.
   */
  private TransferStatus status;

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }
  
  public String getQtyText() {
    return qty==null?"0":Formatter.formatAmount(qty.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }

  public void setQty(BigDecimal qty) {
    this.qty = qty;
  }
 
  public String getFeeText() {
    // Example: 0.0005 becomes "0.00050000" before Formatter.formatAmount; a null fee returns "0".
    return fee==null ? "0" : Formatter.formatAmount(fee.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }

  public void setFee(BigDecimal fee) {
    this.fee = fee;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  
  /**
   * Defaults to 0 when never set.
   */
  public long getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }

  public TransferStatus getStatus() {
    return status;
  }

  public void setStatus(TransferStatus status) {
    this.status = status;
  }

}
