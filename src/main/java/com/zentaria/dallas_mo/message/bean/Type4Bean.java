/*
 * Builds a label from an int: the field initializer sets a default name, then the constructor
 * prefixes it, so 3 gives "3-" followed by that default.
 */
package com.zentaria.dallas_mo.message.bean;

public class Type4Bean {
    public String name = "四级菜单";

    public Type4Bean(int i) {
        name = i + "-" + name;
    }
}
