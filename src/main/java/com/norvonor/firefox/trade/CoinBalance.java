/*
 * Holds one coin type's balance with its creation time. The quantity is set as a BigDecimal and
 * read back only as truncated text, because there is no BigDecimal getter.
 */
package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

public class CoinBalance
{

    private String coinType;
	private BigDecimal qty;
    /**
     * A plain long that defaults to 0 when the source never set it; nothing here fixes its unit.
     */
    private long createdTime;

    public String getCoinType() {
        return coinType;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    /**
     * Eight decimals truncated with ROUND_FLOOR, e.g. 3.141592653 becomes "3.14159265". A null
     * qty returns "0" unformatted.
     */
    public String getQtyText() {
        return qty==null?"0":Formatter.formatAmount(qty.setScale(8,BigDecimal.ROUND_FLOOR).toPlainString());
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
}
