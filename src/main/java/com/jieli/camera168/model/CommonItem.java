/*
 * A plain mutable pair of a name and an int, with no checks, so either field may stay null or
 * zero.
 */
package com.jieli.camera168.model;

/** A named item with an int value (a function-bar entry and its icon). */
public class CommonItem {
    private String name;
    private int value;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
}
