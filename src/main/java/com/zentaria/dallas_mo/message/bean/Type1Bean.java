/*
 * Holds a single public name string, set by the constructor, with no accessors.
 */
package com.zentaria.dallas_mo.message.bean;

public class Type1Bean {
    public String name;

    public Type1Bean(String name) {
        this.name = name;
    }
}
