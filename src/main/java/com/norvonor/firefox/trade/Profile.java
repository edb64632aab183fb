package com.norvonor.firefox.trade;

import com.norvonor.firefox.util.Formatter;

public class Profile
  {
    private String branchName;
    private String cardNumber;
    private String name;
    private String bankCode;

    public String getBranchName() {
      return branchName;
    }

    public void setBranchName(String branchName) {
      this.branchName = branchName;
    }

    public String getCardNumber() {
      return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
      this.cardNumber = cardNumber;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    /**
     * Null or empty bankCode yields "" without calling Formatter.decrypt. Otherwise the
     * stored text is decrypted on every call and nothing is cached.
     */
    public String getBankCode() {
      return bankCode==null||bankCode.isEmpty()?"":Formatter.decrypt(bankCode);
    }

    public void setBankCode(String bankCode) {
      this.bankCode = bankCode;
    }
  }
