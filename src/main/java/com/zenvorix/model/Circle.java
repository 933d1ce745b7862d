package com.zenvorix.model;

/**
 * One circle (region) offered in the recharge plan dialog.
 */
public class Circle {

    private String name;

    public Circle(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
