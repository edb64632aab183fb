/*
 * Holds one incoming deposit: its amount, address, coin type, last update time and TransferStatus.
 * The amount is write-only as a BigDecimal and read back only through getQtyText, which returns
 * the literal "0" for null.
 */
package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Incoming deposit record. The qty always shows 8 decimals whatever coinType holds, unlike
 * WalletEntry's per-coin table.
 */
public class Deposit {
	
  private BigDecimal qty;
  /**
   * Defaults to 0 if never set; the class never updates it on its own.
   */
  private long updatedTime;
  /**
   * Null until set; the values come from TransferStatus, which Transfer also uses.
   */
  private TransferStatus status;
  private String address;
  private String coinType;
  public String getCoinType() {
	return coinType;
    }
    public void setCoinType(String coinType) {
	this.coinType = coinType;
    }
  public String getQtyText() {
    return qty==null?"0":Formatter.formatAmount(qty.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }
  public void setQty(BigDecimal qty) {
    this.qty = qty;
  }
  public long getUpdatedTime() {
    return updatedTime;
  }
  public void setUpdatedTime(long updatedTime) {
    this.updatedTime = updatedTime;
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
