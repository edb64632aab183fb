/*
 * Holds an ad listing's details: payment flags, credit threshold, coin and trade currency, side,
 * premium flag, finished flag, AdStatus and creation time, plus quantity limits and a price. The
 * limits and the price are write-only as BigDecimal and readable only as formatted text. A new
 * instance starts with Alipay on, "BTC" and "CNY".
 */
package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Listing details with purchase limits and a fiat price. Limits show 5 decimals and the price 2,
 * both truncated with ROUND_FLOOR. Unset values format as "".
 */
public class OrderDetail
{

	
    private boolean alipayOn=true;
    private boolean wechatPayOn=false;
    private boolean bankcardOn=false;
    /**
     * Plain int with default 0. Nothing here checks for negatives.
     */
    private int creditThreshold=0;
    private long createdTime;
    /**
     * The finished flag is independent of status; setting one does not change the other.
     */
    private boolean finished=false;
    private boolean buy=false;
	private String id;
    private String coinType="BTC";
    /**
     * Starts false and is stored as given.
     */
    private boolean premium=false;
    private BigDecimal minQty;
    private BigDecimal maxQty;
    private BigDecimal price;
    private String tradeCurrency="CNY";
    /**
     * Null until set; the values come from AdStatus.
     */
    private AdStatus status;

    public String getMinQtyText(){
        // Five decimals here, where AssetSummary uses 8; e.g. 0.1234567 becomes "0.12345" before
        // formatAmount.
        return minQty==null?"":Formatter.formatAmount(minQty.setScale(5, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setMinQty(BigDecimal minQty) {
        this.minQty = minQty;
    }

    public String getMaxQtyText() {
        // Same 5-decimal floor as getMinQtyText, so 10.999999 becomes "10.99999".
        return maxQty==null?"":Formatter.formatAmount(maxQty.setScale(5, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    
    public void setMaxQty(BigDecimal maxQty) {
        this.maxQty = maxQty;
    }

    public String getPriceText() {
        // Example: 45000.129 becomes "45000.12"; a null price returns "" without calling
        // Formatter.
        return price==null?"":Formatter.formatAmount(price.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getTradeCurrency() {
        return tradeCurrency;
    }

    public void setTradeCurrency(String tradeCurrency) {
        this.tradeCurrency = tradeCurrency;
    }
    
    public boolean isAlipayOn() {
        return alipayOn;
    }

    public void setAlipayOn(boolean alipayOn) {
        this.alipayOn = alipayOn;
    }

    public boolean isWechatPayOn() {
        return wechatPayOn;
    }

    public void setWechatPayOn(boolean wechatPayOn) {
        this.wechatPayOn = wechatPayOn;
    }

    public boolean isBankcardOn() {
        return bankcardOn;
    }

    public void setBankcardOn(boolean bankcardOn) {
        this.bankcardOn = bankcardOn;
    }

    public int getCreditThreshold() {
        return creditThreshold;
    }
    public void setCreditThreshold(int creditThreshold) {
        this.creditThreshold = creditThreshold;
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

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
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
	
	/**
	 * A plain long defaulting to 0; nothing here sets it on its own.
	 */
	public long getCreatedTime() {
		return createdTime;
	}

	
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
    
}
