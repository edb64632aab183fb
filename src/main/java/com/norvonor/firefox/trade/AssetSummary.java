/*
 * Holds one ad's settings: payment method flags, credit threshold, coin and trade currency, side,
 * margin, message, and quantity limits with a price. Each quantity and the price is set as a
 * BigDecimal and read back in two ways. The BigDecimal getter substitutes a new zero when the
 * value is unset. The text getter returns "" when unset; otherwise it scales the value, takes the
 * plain string and passes it to Formatter.formatAmount. limitQty differs because it has only the
 * text getter.
 */
package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * Holds one ad for display. Max and min qty show 8 decimals and price shows
 * 2. Every text getter truncates with ROUND_FLOOR rather than rounding.
 */
public class AssetSummary
{

	/**
	 * Readable only through getLimitQtyText; there is no BigDecimal getter for this field.
	 */
	private BigDecimal limitQty;
    private String id;
    /**
     * A new instance has Alipay on and WeChat Pay and bank card off, and keeps these values until
     * a setter changes them.
     */
    private boolean alipayOn=true;
    private boolean wechatPayOn=false;
    private boolean bankcardOn=false;
    /**
     * Plain int with default 0; the setter accepts any value, negatives included.
     */
    private int creditThreshold=0;
    private String coinType="BTC";
    private boolean primary=false;
    private boolean buy=false;
    private BigDecimal maxQty;
    private BigDecimal minQty;
    private BigDecimal price;
    /**
     * Kept as text with default "0"; nothing here parses or validates it.
     */
    private String margin="0";
    private String message="";
    private String tradeCurrency="CNY";
    /**
     * autoTaken starts true and marketPrice starts false.
     */
    private boolean autoTaken=true;
    private boolean marketPrice=false;

    /**
     * Example: 0.123456789 is cut to "0.12345678" by setScale. toPlainString keeps the value out
     * of exponent notation before Formatter.formatAmount sees it.
     */
    public String getMaxQtyText(){
        return maxQty==null?"":Formatter.formatAmount(maxQty.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public BigDecimal getMaxQty() {
        // An unset value reads as a new zero rather than null, so callers cannot tell unset from
        // an explicit zero. The field itself stays null, and getMaxQtyText still returns "" for
        // it.
        return maxQty==null?(new BigDecimal(0)):maxQty;
    }
    public void setMaxQty(BigDecimal maxQty) {
        this.maxQty = maxQty;
    }
    
    public String getMinQtyText(){
        return minQty==null?"":Formatter.formatAmount(minQty.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public BigDecimal getMinQty() {
        // Follows the same null-to-zero rule as getMaxQty, so for an unset minQty this returns 0
        // while getMinQtyText returns "".
        return minQty==null?(new BigDecimal(0)):minQty;
    }
    public void setMinQty(BigDecimal minQty) {
        this.minQty = minQty;
    }

    public String getPriceText() {
        // ROUND_FLOOR moves toward negative infinity, so 12.349 becomes "12.34" and -1.231 becomes
        // "-1.24" before formatAmount.
        return price==null?"":Formatter.formatAmount(price.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public BigDecimal getPrice() {
        // An unset price reads as zero here, but getPriceText reads it as "".
        return price==null?(new BigDecimal(0)):price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
    

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTradeCurrency() {
        return tradeCurrency;
    }

    public void setTradeCurrency(String tradeCurrency) {
        this.tradeCurrency = tradeCurrency;
    }

    public boolean isAutoTaken() {
        return autoTaken;
    }

    public void setAutoTaken(boolean autoTaken) {
        this.autoTaken = autoTaken;
    }

    public String getMargin() {
        return margin;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public boolean isMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(boolean marketPrice) {
        this.marketPrice = marketPrice;
    }
    
    
    /**
     * Truncates to 8 decimals, e.g. 2.000000019 becomes "2.00000001"; a null field returns ""
     * without calling Formatter.
     */
    public String getLimitQtyText(){
        return limitQty==null?"":Formatter.formatAmount(limitQty.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

	
    public void setLimitQty(BigDecimal limitQty) {
        this.limitQty =limitQty;
    }
}
