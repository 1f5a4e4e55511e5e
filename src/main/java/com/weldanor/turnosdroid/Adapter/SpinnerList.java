/*
 * Pairs an ID with a display name; toString returns only the name, so widgets that label items by
 * toString show the name.
 */
package com.weldanor.turnosdroid.Adapter;

public class SpinnerList {
    public String ID;
    public String name;

    public SpinnerList(String ID, String name) {
        this.ID = ID;
        this.name = name;
    }

    public String toString() {
        return this.name;
    }
}
