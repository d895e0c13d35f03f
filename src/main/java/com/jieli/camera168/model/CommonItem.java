// SKELETON by cam-core (compile only); cam-files owns this file.
package com.jieli.camera168.model;

public class CommonItem {
    private String name;
    private int value;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
}
