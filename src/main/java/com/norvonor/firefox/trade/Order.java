package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * One trade order with its parties, payment details and timers. Fiat amount and unit price show 2
 * decimals, and crypto, remaining and fee amounts show 8. All are truncated with ROUND_FLOOR, and
 * an unset amount reads as the literal "0".
 */
public class Order
  {
	
    private String orderNo;
    private BigDecimal fiatAmount;
    private BigDecimal cryptoAmount;
    private BigDecimal unitPrice;
    private BigDecimal remainingAmount;
    private String remark;
    private BigDecimal fee;
    private String buyerName;
    private String sellerName;
    private String bankName;
    private String accountNo;
    /**
     * Null until set; there is no default OrderStatus.
     */
    private OrderStatus status;
    private boolean confirmed;
    /**
     * cancellable, rated and archived start false explicitly. confirmed, appealed and disputed are
     * false by the language default, so all six start the same.
     */
    private boolean cancellable=false;
    private boolean rated=false;
    private boolean appealed;
    private boolean disputed;
    private boolean archived=false;
    /**
     * createdTime and expireTime default to 0; this class fixes no unit and never compares them.
     */
    private long createdTime;
    private long expireTime;
    private String receiptUrl;
    private ImageInfo thumbnail;
    private Banner banner;
    private Profile profile;
    /**
     * These ints default to 0 and are stored unchecked, so negative values pass through.
     */
    private int quantity;
    private int timeoutMinutes;
    private int minConfirmations;
    private int priority;
    private String counterpartyName;
    private String comment;
    private String reference;

    public String getOrderNo() {
      return orderNo;
    }

    public void setOrderNo(String orderNo) {
      this.orderNo = orderNo;
    }

    /**
     * Example: 1999.999 becomes "1999.99" before formatting. Zero becomes "0.00", while null skips
     * formatting and returns "0".
     */
    public String getFiatAmountText() {
      return fiatAmount==null?"0":Formatter.formatAmount(fiatAmount.setScale(2,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setFiatAmount(BigDecimal fiatAmount) {
      this.fiatAmount = fiatAmount;
    }

    /**
     * Eight decimals: 0.000000019 is cut to "0.00000001", and toPlainString keeps it out of
     * exponent form.
     */
    public String getCryptoAmountText() {
      return cryptoAmount==null?"0":Formatter.formatAmount(cryptoAmount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setCryptoAmount(BigDecimal cryptoAmount) {
      this.cryptoAmount = cryptoAmount;
    }

    public String getUnitPriceText() {
      return unitPrice==null?"0":Formatter.formatAmount(unitPrice.setScale(2,BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setUnitPrice(BigDecimal unitPrice) {
      this.unitPrice = unitPrice;
    }

    public String getRemainingAmountText() {
      return remainingAmount==null?"0":Formatter.formatAmount(remainingAmount.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setRemainingAmount(BigDecimal remainingAmount) {
      this.remainingAmount = remainingAmount;
    }

    public String getRemark() {
      return remark;
    }

    public void setRemark(String remark) {
      this.remark = remark;
    }

    public String getBuyerName() {
      return buyerName;
    }

    public void setBuyerName(String buyerName) {
      this.buyerName = buyerName;
    }

    public String getSellerName() {
      return sellerName;
    }

    public void setSellerName(String sellerName) {
      this.sellerName = sellerName;
    }

    public String getBankName() {
      return bankName;
    }

    public void setBankName(String bankName) {
      this.bankName = bankName;
    }

    public String getAccountNo() {
      return accountNo;
    }

    public void setAccountNo(String accountNo) {
      this.accountNo = accountNo;
    }

    public OrderStatus getStatus() {
      return status;
    }

    public void setStatus(OrderStatus status) {
      this.status = status;
    }

    public boolean isConfirmed() {
      return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
      this.confirmed = confirmed;
    }

    public boolean isAppealed() {
      return appealed;
    }

    public void setAppealed(boolean appealed) {
      this.appealed = appealed;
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
    
    public String getFeeText() {
      return fee==null?"0":Formatter.formatAmount(fee.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString());
    }
    
    public void setFee(BigDecimal fee) {
      this.fee = fee;
    }
    
    public long getCreatedTime() {
      return createdTime;
    }

    public void setCreatedTime(long createdTime) {
      this.createdTime = createdTime;
    }
    
    public String getReceiptUrl() {
      return receiptUrl;
    }

    public void setReceiptUrl(String receiptUrl) {
      this.receiptUrl = receiptUrl;
    }
    
    public boolean isCancellable() {
		return cancellable;
	}
	
	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}
	
	public boolean isRated() {
		return rated;
	}
	
	public void setRated(boolean rated) {
		this.rated = rated;
	}
	
	public boolean isArchived() {
		return archived;
	}
	
	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	/**
	 * Nested objects are returned as stored, so changes made through them show up in this order.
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
	
	public int getQuantity() {
		return quantity;
	}
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public int getTimeoutMinutes() {
		return timeoutMinutes;
	}
	
	public void setTimeoutMinutes(int timeoutMinutes) {
		this.timeoutMinutes = timeoutMinutes;
	}
	
	public int getMinConfirmations() {
		return minConfirmations;
	}
	
	public void setMinConfirmations(int minConfirmations) {
		this.minConfirmations = minConfirmations;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public String getCounterpartyName() {
		return counterpartyName;
	}
	
	public void setCounterpartyName(String counterpartyName) {
		this.counterpartyName = counterpartyName;
	}
	

	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getReference() {
		return reference;
	}
	
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	
  }
