package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

public class CoinBalance
{

    private String coinType;
	private BigDecimal balance;
    private long updatedTime;

    public String getCoinType() {
        return coinType;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    /**
     * Eight decimals truncated with ROUND_FLOOR, e.g. 3.141592653 becomes "3.14159265". A null
     * balance returns "0" unformatted.
     */
    public String getBalanceText() {
        return balance==null?"0":Formatter.formatAmount(balance.setScale(8,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
