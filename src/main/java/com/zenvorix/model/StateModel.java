package com.zenvorix.model;

/**
 * One state of the MoneyTransfer/GetStates list: its id ("Value") and name ("Text").
 */
public class StateModel {

    private String id;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }
}
