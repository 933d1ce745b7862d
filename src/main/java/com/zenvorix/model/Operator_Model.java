package com.zenvorix.model;

/**
 * One recharge operator as cached from Reseller/GetOperator: name, id, service type and the digit limits of its numbers.
 */
public class Operator_Model {

    private String name;
    private String id;
    private String type;
    private String maxdigit;
    private String mindigit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMaxdigit(String maxdigit) {
        this.maxdigit = maxdigit;
    }

    public void setMindigit(String mindigit) {
        this.mindigit = mindigit;
    }
}
