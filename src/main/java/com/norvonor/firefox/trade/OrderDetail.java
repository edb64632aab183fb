package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Listing details with purchase limits and a fiat amount. Limits show 5 decimals and the amount 2,
 * both truncated with ROUND_FLOOR. Unset values format as "".
 */
public class OrderDetail
{

	
    private boolean enabled=true;
    private boolean accepted=false;
    private boolean verified=false;
    /**
     * Plain int with default 0. Nothing here checks for negatives or duplicates across entries.
     */
    private int sortIndex=0;
    /**
     * Defaults to 0 until set; this class fixes no unit for it.
     */
    private long createdTime;
    private boolean finished=false;
    private boolean locked=false;
	private String orderNo;
    private String coinType="BTC";
    private boolean premium=false;
    private BigDecimal minLimit;
    private BigDecimal maxLimit;
    private BigDecimal amount;
    private String fiatCurrency="CNY";
    /**
     * Null until setStatus is called; there is no default AdStatus.
     */
    private AdStatus status;

    /**
     * Example: a limit of 100.123459 is formatted from "100.12345"; the sixth decimal is dropped,
     * not rounded.
     */
    public String getMinLimitText(){
        return minLimit==null?"":Formatter.formatAmount(minLimit.setScale(5, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setMinLimit(BigDecimal minLimit) {
        this.minLimit = minLimit;
    }

    public String getMaxLimitText() {
        return maxLimit==null?"":Formatter.formatAmount(maxLimit.setScale(5, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    
    public void setMaxLimit(BigDecimal maxLimit) {
        this.maxLimit = maxLimit;
    }

    public String getAmountText() {
        return amount==null?"":Formatter.formatAmount(amount.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getFiatCurrency() {
        return fiatCurrency;
    }

    public void setFiatCurrency(String fiatCurrency) {
        this.fiatCurrency = fiatCurrency;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getSortIndex() {
        return sortIndex;
    }
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
    
    public String getCoinType() {
        return coinType;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }
    
    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    
	public boolean isFinished() {
		return finished;
	}
	
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
	public AdStatus getStatus() {
		return status;
	}
	
	public void setStatus(AdStatus status) {
		this.status = status;
	}
	
	public long getCreatedTime() {
		return createdTime;
	}

	
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getOrderNo() {
		return orderNo;
	}
	
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
    
}
