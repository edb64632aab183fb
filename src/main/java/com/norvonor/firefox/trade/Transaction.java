package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * One ledger entry. Amount, fee and balance-after all show 8 decimals truncated with ROUND_FLOOR.
 */
public class Transaction
{

    private TransactionType type;
    private BigDecimal amount;
    private BigDecimal fee;
    private String remark;
    private BigDecimal balanceAfter;
    private long createdTime;

    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public String getAmountText() {
        // A null amount yields the literal "0" without formatting. Zero yields "0.00000000" before
        // formatAmount, so the two may display differently.
        return amount==null?"0":Formatter.formatAmount(amount.setScale(8,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getFeeText() {
        return fee==null?"0":Formatter.formatAmount(fee.setScale(8,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public String getBalanceAfterText(){
        return balanceAfter==null?"0":Formatter.formatAmount(balanceAfter.setScale(8,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setBalanceAfter(BigDecimal balanceAfter) {
        this.balanceAfter = balanceAfter;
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
}
