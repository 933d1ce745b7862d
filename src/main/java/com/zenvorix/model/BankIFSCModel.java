package com.zenvorix.model;

/**
 * One branch of the MoneyTransfer/SearchIFSC list: its id, IFSC code and branch name.
 */
public class BankIFSCModel {

    private String id;
    private String ifsc;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setName(String name) {
        this.name = name;
    }
}
