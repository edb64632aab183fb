package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Holds one account's holdings for display. Coin and frozen amounts show 8 decimals and fiat shows
 * 2. Every text getter truncates with ROUND_FLOOR rather than rounding.
 */
public class AssetSummary
{

	private BigDecimal totalAmount;
    private String note;
    private boolean enabled=true;
    private boolean verified=false;
    private boolean frozen=false;
    private int level=0;
    private String coinType="BTC";
    private boolean primary=false;
    private boolean pending=false;
    private BigDecimal coinAmount;
    private BigDecimal frozenAmount;
    private BigDecimal fiatAmount;
    /**
     * Plain text set on its own; nothing in this class derives it from the amount fields.
     */
    private String balanceText="0";
    private String memo="";
    private String fiatCurrency="CNY";
    private boolean active=true;
    private boolean closed=false;

    /**
     * Returns "" when no amount was set. Example: 0.123456789 becomes "0.12345678" before
     * formatting, and toPlainString writes 1E-8 as "0.00000001".
     */
    public String getCoinAmountText(){
        return coinAmount==null?"":Formatter.formatAmount(coinAmount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    /**
     * Falls back to a fresh zero of scale 0 when unset, so callers can do arithmetic without a
     * null check. The text getter shows "" instead.
     */
    public BigDecimal getCoinAmount() {
        return coinAmount==null?(new BigDecimal(0)):coinAmount;
    }
    public void setCoinAmount(BigDecimal coinAmount) {
        this.coinAmount = coinAmount;
    }
    
    public String getFrozenAmountText(){
        return frozenAmount==null?"":Formatter.formatAmount(frozenAmount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public BigDecimal getFrozenAmount() {
        return frozenAmount==null?(new BigDecimal(0)):frozenAmount;
    }
    public void setFrozenAmount(BigDecimal frozenAmount) {
        this.frozenAmount = frozenAmount;
    }

    public String getFiatAmountText() {
        // Two decimals for fiat: 12.349 is cut to "12.34", and -0.001 floors to "-0.01".
        return fiatAmount==null?"":Formatter.formatAmount(fiatAmount.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public BigDecimal getFiatAmount() {
        return fiatAmount==null?(new BigDecimal(0)):fiatAmount;
    }

    public void setFiatAmount(BigDecimal fiatAmount) {
        this.fiatAmount = fiatAmount;
    }
    

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCoinType() {
        return coinType;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getFiatCurrency() {
        return fiatCurrency;
    }

    public void setFiatCurrency(String fiatCurrency) {
        this.fiatCurrency = fiatCurrency;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getBalanceText() {
        return balanceText;
    }

    public void setBalanceText(String balanceText) {
        this.balanceText = balanceText;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
    
    
    public String getTotalAmountText(){
        return totalAmount==null?"":Formatter.formatAmount(totalAmount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

	
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount =totalAmount;
    }
}
