/*
 * Holds six text values for one entry (name, mobile, balance, retailerbalance, kitlimit, status),
 * filled either by the six-argument constructor or by the no-argument constructor plus setters.
 * Nothing is validated or converted, so balances and kitlimit stay strings and any field may be
 * null.
 */
package com.zenvorix.model;

public class DisModel {

    public DisModel() {
    }

    private String name;
    private String mobile;
    private String balance;
    private String retailerbalance;
    private String kitlimit;
    private String status;



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getRetailerbalance() {
        return retailerbalance;
    }

    public void setRetailerbalance(String retailerbalance) {
        this.retailerbalance = retailerbalance;
    }


    public String getKitlimit() {
        return kitlimit;
    }

    public void setKitlimit(String kitlimit) {
        this.kitlimit = kitlimit;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Arguments are assigned in declaration order, so swapping two String arguments at a call site
     * compiles but stores them in the wrong fields.
     */
    public DisModel(String name, String mobile, String balance, String retailerbalance, String kitlimit, String status) {
        this.name = name;
        this.mobile = mobile;
        this.balance = balance;
        this.retailerbalance = retailerbalance;
        this.kitlimit = kitlimit;
        this.status = status;

    }

}
