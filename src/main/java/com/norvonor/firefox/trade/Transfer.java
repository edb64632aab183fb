package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Transfer record with a transaction id. Amount and fee both show 8 decimals truncated with
 * ROUND_FLOOR, and null values return "0" unformatted.
 */
public class Transfer {
	
  private String txId;
  private BigDecimal fee;
  private BigDecimal amount;
  private String remark;
  private long createdTime;
  private TransferStatus status;

  public String getTxId() {
    return txId;
  }

  public void setTxId(String txId) {
    this.txId = txId;
  }
  
  public String getAmountText() {
    return amount==null?"0":Formatter.formatAmount(amount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }
 
  public String getFeeText() {
    // Example: a fee of 0.0005000099 becomes "0.00050000", with trailing zeros kept at scale 8
    // before formatAmount.
    return fee==null ? "0" : Formatter.formatAmount(fee.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
  }

  public void setFee(BigDecimal fee) {
    this.fee = fee;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  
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
