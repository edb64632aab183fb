/*
 * Holds one market ad row: coin type, id, side, seller name, credit ratio, positive count, online
 * flag, payment flags, trade currency, price, and limits in both fiat amount and coin quantity.
 * The quantity limits are formatted at 6 or 8 decimals depending on coinType; every other amount
 * uses 2. Unset amounts read as "". Apart from getMinAmountText, each text getter sends its scaled
 * string through Formatter.formatAmount.
 */
package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * One market ad row. Only the maxQty and minQty texts depend on coinType. Max amount,
 * min amount and price always use 2 decimals.
 */
public class WalletEntry
{

	
    /**
     * The default "BTC" matches none of the 6-decimal coins, so quantities show 8 decimals until
     * setCoinType changes it.
     */
    private String coinType="BTC";
    private String id;
    private boolean buy;
    /**
     * maxAmount and minAmount are fiat limits shown with 2 decimals; maxQty and minQty are coin
     * limits.
     */
    private BigDecimal maxAmount;
    private BigDecimal maxQty;
    private BigDecimal minAmount;
    private BigDecimal minQty;
    
    /**
     * Stored as given; none of the text getters read it.
     */
    private int creditRatio=0;
    /**
     * Defaults to 0 and is stored as given, with no range check.
     */
    private int positiveCount=0;
    private boolean alipayOn=false;
    private boolean wechatPayOn=false;
    private boolean bankcardOn=false;
    /**
     * Starts false; nothing here changes it except setOnline.
     */
    private boolean online=false;
    private String name;
    private BigDecimal price;
    private String tradeCurrency;
    

    public String getMaxAmountText(){
        // Example: 5000.999 becomes "5000.99" before formatAmount; null returns "".
        return maxAmount==null?"":Formatter.formatAmount(maxAmount.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    /**
     * ETH, LTC, OSC, DGC and LBTC use 6 decimals and any other value uses 8. The match is exact
     * and case-sensitive, so "eth" gets 8. Example: 0.123456789 shows as 0.123456 for ETH and
     * 0.12345678 for BTC. coinType must be non-null once maxQty is set, because equals is
     * called on it.
     */
    public String getMaxQtyText() {
        // The tests run in the order ETH, LTC, OSC, DGC, LBTC, and the first match wins. For LBTC,
        // 2.9999999 floors to "2.999999" at 6 decimals.
        return maxQty==null?"":(coinType.equals("ETH")?Formatter.formatAmount(maxQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("LTC")?Formatter.formatAmount(maxQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("OSC")?Formatter.formatAmount(maxQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("DGC")?Formatter.formatAmount(maxQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("LBTC")?Formatter.formatAmount(maxQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):Formatter.formatAmount(maxQty.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString()));
    }

    public void setMaxQty(BigDecimal maxQty) {
        this.maxQty = maxQty;
    }

    
    public String getMinAmountText() {
        // Returns the setScale string directly, e.g. 100 becomes "100.00", with no
        // Formatter.formatAmount pass, so its text may differ in form from getMaxAmountText.
        return minAmount==null?"":minAmount.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString();
    }

    
    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    
    /**
     * Uses the same coin-to-precision table as getMaxQtyText, so a change to one belongs in
     * both.
     */
    public String getMinQtyText() {
    	// Small limits can floor to zero: for DGC, 0.0000009 becomes "0.000000" before
    	// formatAmount.
    	return minQty==null?"":(coinType.equals("ETH")?Formatter.formatAmount(minQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("LTC")?Formatter.formatAmount(minQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("OSC")?Formatter.formatAmount(minQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("DGC")?Formatter.formatAmount(minQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("LBTC")?Formatter.formatAmount(minQty.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):Formatter.formatAmount(minQty.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString()));
    }

    
    public void setMinQty(BigDecimal minQty) {
        this.minQty = minQty;
    }

    
    public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPriceText() {
		// Two decimals regardless of coinType, so 0.999 becomes "0.99".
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
	
    /**
     * Returned as stored; nothing here scales or bounds it.
     */
    public int getCreditRatio() {
        return creditRatio;
    }

    public void setCreditRatio(int creditRatio) {
        this.creditRatio = creditRatio;
    }

    public int getPositiveCount() {
        return positiveCount;
    }

    public void setPositiveCount(int positiveCount) {
        this.positiveCount = positiveCount;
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

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
    
    
    public String getCoinType() {
		return coinType;
	}
	
	public void setCoinType(String coinType) {
		this.coinType = coinType;
	}
	
	public String getId() {
		return id;
	}

	
	public void setId(String id) {
		this.id = id;
	}

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }
    
    
}
