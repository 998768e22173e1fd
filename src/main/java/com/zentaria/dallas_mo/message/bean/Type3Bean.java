/*
 * Same seven public strings as Type2Bean, set in constructor order; the two are separate types, so
 * one cannot be passed where the other is expected.
 */
package com.zentaria.dallas_mo.message.bean;

public class Type3Bean {
    public String name, head, sub, id, empRole, chineseName, enName;

    public Type3Bean(String name, String head, String sub, String id, String empRole, String chineseName, String enName
    ) {
        this.name = name;
        this.head = head;
        this.sub = sub;
        this.id = id;
        this.empRole = empRole;
        this.chineseName = chineseName;
        this.enName = enName;
    }
}
