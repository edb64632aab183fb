package com.norvonor.firefox.trade;

public class ImageInfo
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

    /**
     * Same rule as Banner.getPaymentCodeUrl: values not starting with "http" get "http:" prepended
     * and the field is updated, so the prefix is added once.
     */
    public String getPaymentCodeUrl() {
    	 if(!(paymentCodeUrl+"").startsWith("http")){
      		paymentCodeUrl="http:"+paymentCodeUrl;
      	}
        
		return paymentCodeUrl;
    }

    public void setPaymentCodeUrl(String paymentCodeUrl) {
        this.paymentCodeUrl = paymentCodeUrl;
    }

}
