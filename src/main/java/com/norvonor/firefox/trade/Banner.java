package com.norvonor.firefox.trade;

public class Banner
{

    private String name;
	private String account;
    private String paymentCodeUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
		return account;
	}

	
	public void setAccount(String account) {
		this.account = account;
	}
	
    public String getPaymentCodeUrl() {
    	// Prepends "http:" to values not starting with "http" (a "//host/..." URL) and writes the
    	// result back, so later calls return it unchanged.
    	if(!(paymentCodeUrl+"").startsWith("http")){
    		paymentCodeUrl="http:"+paymentCodeUrl;
    	}
		return paymentCodeUrl;
	}

	
	public void setPaymentCodeUrl(String paymentCodeUrl) {
		this.paymentCodeUrl = paymentCodeUrl;
	}

}
