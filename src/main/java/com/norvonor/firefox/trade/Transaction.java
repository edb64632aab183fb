/*
 * Holds one ledger entry: a TransactionType, currency, creation time, and quantity, fee and
 * balance amounts. The amounts are set as BigDecimal and read back only as formatted text.
 */
package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * One ledger entry. Qty, fee and balance all show 8 decimals truncated with ROUND_FLOOR.
 */
public class Transaction
{

    /**
     * Null until set; the values come from TransactionType.
     */
    private TransactionType type;
    private BigDecimal qty;
    private BigDecimal fee;
    private String currency;
    private BigDecimal balance;
    private long createdTime;

    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public String getQtyText() {
        // A null qty yields the literal "0" without formatting. Zero yields "0.00000000" before
        // formatAmount, so the two may display differently.
        return qty==null?"0":Formatter.formatAmount(qty.setScale(8,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getFeeText() {
        // Same null and scale rules as getQtyText, applied to the fee.
        return fee==null?"0":Formatter.formatAmount(fee.setScale(8,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public String getBalanceText(){
        // The floor goes toward negative infinity, so a balance of -0.000000015 shows as
        // "-0.00000002" before formatAmount.
        return balance==null?"0":Formatter.formatAmount(balance.setScale(8,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
 

    public String getCurrency() {
       return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * A plain long defaulting to 0; nothing here fixes its unit.
     */
    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
