/*
 * Holds seven public strings for one person entry, all set by the constructor in parameter order
 * and changeable afterwards since none is final.
 */
package com.zentaria.dallas_mo.message.bean;

public class Type2Bean {
    public String name, head, sub, id, empRole, chineseName, enName;

    public Type2Bean(String name, String head, String sub, String id, String empRole, String chineseName, String enName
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
