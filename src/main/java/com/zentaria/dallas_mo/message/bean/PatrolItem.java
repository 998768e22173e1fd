/*
 * Holds one ContactEntityAddress behind a getter and setter, with no other state.
 */
package com.zentaria.dallas_mo.message.bean;

import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

public class PatrolItem {
    private ContactEntityAddress contactEntityAddress;

    public ContactEntityAddress getContactEntityAddress() {
        return contactEntityAddress;
    }

    /**
     * No null check: a null argument is stored and later returned by the getter.
     */
    public void setContactEntityAddress(ContactEntityAddress contactEntityAddress) {
        this.contactEntityAddress = contactEntityAddress;
    }
}
