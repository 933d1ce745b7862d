package com.zenvorix.model;

/**
 * One circle (region) offered in the recharge plan dialog.
 */
public class Album {

    private String name;

    public Album(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
