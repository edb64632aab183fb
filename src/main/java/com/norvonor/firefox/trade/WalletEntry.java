package com.norvonor.firefox.trade;

import java.math.BigDecimal;

import com.norvonor.firefox.util.Formatter;

/**
 * One coin balance row. Only the available and daily-limit texts depend on coinType. Balance,
 * frozen balance and fee always use 2 decimals.
 */
public class WalletEntry
{

	
    private String coinType="BTC";
    private String address;
    private boolean withdrawable;
    private BigDecimal balance;
    private BigDecimal available;
    private BigDecimal frozenBalance;
    private BigDecimal dailyLimit;
    
    /**
     * Stored as given; none of the text getters read it and they use the coinType table instead.
     */
    private int decimals=0;
    private int sortOrder=0;
    private boolean depositEnabled=false;
    private boolean withdrawEnabled=false;
    private boolean tradeEnabled=false;
    private boolean visible=false;
    private String networkName;
    private BigDecimal fee;
    private String remark;
    

    public String getBalanceText(){
        return balance==null?"":Formatter.formatAmount(balance.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * ETH, LTC, OSC, DGC and LBTC use 6 decimals and any other value uses 8. The match is exact
     * and case-sensitive, so "eth" gets 8. Example: 0.123456789 shows as 0.123456 for ETH and
     * 0.12345678 for BTC. coinType must be non-null once available is set, because equals is
     * called on it.
     */
    public String getAvailableText() {
        return available==null?"":(coinType.equals("ETH")?Formatter.formatAmount(available.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("LTC")?Formatter.formatAmount(available.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("OSC")?Formatter.formatAmount(available.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("DGC")?Formatter.formatAmount(available.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("LBTC")?Formatter.formatAmount(available.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):Formatter.formatAmount(available.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString()));
    }

    public void setAvailable(BigDecimal available) {
        this.available = available;
    }

    
    /**
     * Unlike the other text getters, the scaled string is returned without Formatter.formatAmount.
     * Example: 5.678 gives "5.67".
     */
    public String getFrozenBalanceText() {
        return frozenBalance==null?"":frozenBalance.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString();
    }

    
    public void setFrozenBalance(BigDecimal frozenBalance) {
        this.frozenBalance = frozenBalance;
    }

    
    /**
     * Uses the same coin-to-precision table as getAvailableText, so a change to one belongs in
     * both.
     */
    public String getDailyLimitText() {
    	return dailyLimit==null?"":(coinType.equals("ETH")?Formatter.formatAmount(dailyLimit.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("LTC")?Formatter.formatAmount(dailyLimit.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("OSC")?Formatter.formatAmount(dailyLimit.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("DGC")?Formatter.formatAmount(dailyLimit.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):coinType.equals("LBTC")?Formatter.formatAmount(dailyLimit.setScale(6, BigDecimal.ROUND_FLOOR).toPlainString()):Formatter.formatAmount(dailyLimit.setScale(8, BigDecimal.ROUND_FLOOR).toPlainString()));
    }

    
    public void setDailyLimit(BigDecimal dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    
    public String getNetworkName() {
		return networkName;
	}
	
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}
	
	public String getFeeText() {
		return fee==null?"":Formatter.formatAmount(fee.setScale(2, BigDecimal.ROUND_FLOOR).toPlainString());
	}
	
	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isDepositEnabled() {
        return depositEnabled;
    }

    public void setDepositEnabled(boolean depositEnabled) {
        this.depositEnabled = depositEnabled;
    }

    public boolean isWithdrawEnabled() {
        return withdrawEnabled;
    }

    public void setWithdrawEnabled(boolean withdrawEnabled) {
        this.withdrawEnabled = withdrawEnabled;
    }

    public boolean isTradeEnabled() {
        return tradeEnabled;
    }

    public void setTradeEnabled(boolean tradeEnabled) {
        this.tradeEnabled = tradeEnabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    
    public String getCoinType() {
		return coinType;
	}
	
	public void setCoinType(String coinType) {
		this.coinType = coinType;
	}
	
	public String getAddress() {
		return address;
	}

	
	public void setAddress(String address) {
		this.address = address;
	}

    public boolean isWithdrawable() {
        return withdrawable;
    }

    public void setWithdrawable(boolean withdrawable) {
        this.withdrawable = withdrawable;
    }
    
    
}
