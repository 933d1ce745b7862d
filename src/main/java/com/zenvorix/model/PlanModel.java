/*
 * Holds one plan's six values as strings, filled in through setters. id and title have setters but
 * no getters, so only talktime, topup, validity and description can be read back.
 */
package com.zenvorix.model;

/**
 * One recharge plan of Reseller/RechargePlan.
 */
public class PlanModel {

    /**
     * Every value is kept as text, so amounts such as topup have to be parsed before any
     * arithmetic.
     */
    private String id;
    private String talktime;
    private String topup;
    private String validity;
    private String description;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public String getTalktime() {
        return talktime;
    }

    public void setTalktime(String talktime) {
        this.talktime = talktime;
    }

    public String getTopup() {
        return topup;
    }

    public void setTopup(String topup) {
        this.topup = topup;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
