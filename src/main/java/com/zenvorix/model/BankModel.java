package com.zenvorix.model;

/**
 * One bank of the MoneyTransfer/GetBanks list: its id ("Value") and name ("Text").
 */
public class BankModel {

    private String id;
    private String bankname;

    public void setId(String id) {
        this.id = id;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }
}
