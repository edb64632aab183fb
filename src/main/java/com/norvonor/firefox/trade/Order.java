/*
 * Holds one trade order as a flat bean: order number, the names, mobiles, messages and credit
 * figures of both parties, payment method flags, status and dispute state, creation and expiry
 * times, and nested Banner, ImageInfo and Profile objects. Money and coin amounts are set as
 * BigDecimal and read back only through their text getters. Each text getter scales with
 * ROUND_FLOOR, converts with toPlainString and passes the result to Formatter.formatAmount. No
 * getter or setter checks one field against another.
 */
package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * One trade order with its parties, payment details and timers. Fiat amount and unit price show 2
 * decimals, and the qty, buyer fee and seller fee amounts show 8. All are truncated with
 * ROUND_FLOOR, and an unset amount reads as the literal "0".
 */
public class Order
  {
	
    private String orderNo;
    /**
     * Fiat total for the order; shown with 2 decimals by getFiatAmountText.
     */
    private BigDecimal fiatAmount;
    private BigDecimal buyerFee;
    /**
     * Price per coin unit; no code here relates it to fiatAmount or qty.
     */
    private BigDecimal unitPrice;
    private BigDecimal sellerFee;
    private String buyerMessage;
    private BigDecimal qty;
    private String buyerName;
    private String cryptoCurrency;
    private String sellerName;
    private String tradeCurrency;
    /**
     * Null until set. The value comes from OrderStatus, and nothing here keeps it in step with the
     * disputed flag.
     */
    private OrderStatus status;
    private boolean buy;
    /**
     * alipayOn, wechatPayOn and bankcardOn start false explicitly. buy, buyerTaking and disputed are
     * false by the language default, so all six start the same.
     */
    private boolean alipayOn=false;
    private boolean wechatPayOn=false;
    /**
     * Plain flag set from outside; no code here derives it from status.
     */
    private boolean buyerTaking;
    private boolean disputed;
    private boolean bankcardOn=false;
    /**
     * Both times are plain longs defaulting to 0, and nothing here compares expireTime with
     * createdTime.
     */
    private long createdTime;
    private long expireTime;
    private String sellerMessage;
    /**
     * The nested objects are returned by reference. Calling getPaymentCodeUrl on the Banner or
     * ImageInfo rewrites that shared object's URL.
     */
    private ImageInfo thumbnail;
    private Banner banner;
    private Profile profile;
    /**
     * The credit ratios and positive counts are ints with default 0 and no range check.
     */
    private int buyerCreditRatio;
    private int buyerPositiveCount;
    private int sellerCreditRatio;
    private int sellerPositiveCount;
    private String dispId;
    private String buyerMobile;
    private String sellerMobile;

    public String getOrderNo() {
      return orderNo;
    }

    public void setOrderNo(String orderNo) {
      this.orderNo = orderNo;
    }

    /**
     * Example: 99.999 is floored to "99.99" and then formatted; null skips formatting and returns
     * "0".
     */
    public String getFiatAmountText() {
      return fiatAmount==null?"0":Formatter.formatAmount(fiatAmount.setScale(2,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setFiatAmount(BigDecimal fiatAmount) {
      this.fiatAmount = fiatAmount;
    }

    /**
     * At 8 decimals, 0.000000019 becomes "0.00000001"; anything below 0.00000001 floors to zero.
     */
    public String getBuyerFeeText() {
      return buyerFee==null?"0":Formatter.formatAmount(buyerFee.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setBuyerFee(BigDecimal buyerFee) {
      this.buyerFee = buyerFee;
    }

    /**
     * Two decimals, like getFiatAmountText, so 6543.219 becomes "6543.21".
     */
    public String getUnitPriceText() {
      return unitPrice==null?"0":Formatter.formatAmount(unitPrice.setScale(2,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setUnitPrice(BigDecimal unitPrice) {
      this.unitPrice = unitPrice;
    }

    /**
     * Same rule as getBuyerFeeText, applied to the seller fee.
     */
    public String getSellerFeeText() {
      return sellerFee==null?"0":Formatter.formatAmount(sellerFee.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setSellerFee(BigDecimal sellerFee) {
      this.sellerFee = sellerFee;
    }

    public String getBuyerMessage() {
      return buyerMessage;
    }

    public void setBuyerMessage(String buyerMessage) {
      this.buyerMessage = buyerMessage;
    }

    public String getBuyerName() {
      return buyerName;
    }

    public void setBuyerName(String buyerName) {
      this.buyerName = buyerName;
    }

    public String getCryptoCurrency() {
      return cryptoCurrency;
    }

    public void setCryptoCurrency(String cryptoCurrency) {
      this.cryptoCurrency = cryptoCurrency;
    }

    public String getSellerName() {
      return sellerName;
    }

    public void setSellerName(String sellerName) {
      this.sellerName = sellerName;
    }

    public String getTradeCurrency() {
      return tradeCurrency;
    }

    public void setTradeCurrency(String tradeCurrency) {
      this.tradeCurrency = tradeCurrency;
    }

    public OrderStatus getStatus() {
      return status;
    }

    public void setStatus(OrderStatus status) {
      this.status = status;
    }

    public boolean isBuy() {
      return buy;
    }

    public void setBuy(boolean buy) {
      this.buy = buy;
    }

    public boolean isBuyerTaking() {
      return buyerTaking;
    }

    public void setBuyerTaking(boolean buyerTaking) {
      this.buyerTaking = buyerTaking;
    }

    public boolean isDisputed() {
      return disputed;
    }

    public void setDisputed(boolean disputed) {
      this.disputed = disputed;
    }
    
    public long getExpireTime() {
      return expireTime;
    }

    public void setExpireTime(long expireTime) {
      this.expireTime = expireTime;
    }
    
    /**
     * Eight decimals, so 1.5 is padded to "1.50000000" before Formatter.formatAmount.
     */
    public String getQtyText() {
      return qty==null?"0":Formatter.formatAmount(qty.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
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
    
    public String getSellerMessage() {
      return sellerMessage;
    }

    public void setSellerMessage(String sellerMessage) {
      this.sellerMessage = sellerMessage;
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
	/**
	 * Null until set, and the getter returns it as stored.
	 */
	public ImageInfo getThumbnail() {
		return thumbnail;
	}
	
	public void setThumbnail(ImageInfo thumbnail) {
		this.thumbnail = thumbnail;
	}
	public Banner getBanner() {
		return banner;
	}
	
	public void setBanner(Banner banner) {
		this.banner = banner;
	}
	public Profile getProfile() {
	  return profile;
	}
	
	public void setProfile(Profile profile) {
	  this.profile = profile;
	}
	
	public int getBuyerCreditRatio() {
		return buyerCreditRatio;
	}
	
	public void setBuyerCreditRatio(int buyerCreditRatio) {
		this.buyerCreditRatio = buyerCreditRatio;
	}
	
	public int getBuyerPositiveCount() {
		return buyerPositiveCount;
	}
	
	public void setBuyerPositiveCount(int buyerPositiveCount) {
		this.buyerPositiveCount = buyerPositiveCount;
	}
	
	public int getSellerCreditRatio() {
		return sellerCreditRatio;
	}
	
	public void setSellerCreditRatio(int sellerCreditRatio) {
		this.sellerCreditRatio = sellerCreditRatio;
	}
	
	public int getSellerPositiveCount() {
		return sellerPositiveCount;
	}
	
	public void setSellerPositiveCount(int sellerPositiveCount) {
		this.sellerPositiveCount = sellerPositiveCount;
	}
	
	/**
	 * Returned as stored; no code here ties it to the disputed flag.
	 */
	public String getDispId() {
		return dispId;
	}
	
	public void setDispId(String dispId) {
		this.dispId = dispId;
	}
	

	public String getBuyerMobile() {
		return buyerMobile;
	}
	
	public void setBuyerMobile(String buyerMobile) {
		this.buyerMobile = buyerMobile;
	}
	
	public String getSellerMobile() {
		return sellerMobile;
	}
	
	public void setSellerMobile(String sellerMobile) {
		this.sellerMobile = sellerMobile;
	}
	
	
  }
