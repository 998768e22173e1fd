/*
 * A serializable holder of one group name string; it is null until setName is called, and nothing
 * checks it.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

/**
 * A kept (favourite) group.
 */
public class KeepGroupItemBean implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
