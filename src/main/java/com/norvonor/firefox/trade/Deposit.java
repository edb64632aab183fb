package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Incoming deposit record. The amount always shows 8 decimals whatever coinType holds, unlike
 * WalletEntry's per-coin table.
 */
public class Deposit {
	
  private BigDecimal amount;
  private long createdTime;
  private TransferStatus status;
  private String address;
  private String coinType;
  public String getCoinType() {
	return coinType;
    }
    public void setCoinType(String coinType) {
	this.coinType = coinType;
    }
  /**
   * Null yields "0" unformatted; 2.999999999 becomes "2.99999999".
   */
  public String getAmountText() {
    return amount==null?"0":Formatter.formatAmount(amount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }
  public long getCreatedTime() {
    return createdTime;
  }
  public void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }
  public String getAddress() {
	return address;
}
public void setAddress(String address) {
	this.address = address;
}
  public TransferStatus getStatus() {
    return status;
  }
  public void setStatus(TransferStatus status) {
    this.status = status;
  }

}
