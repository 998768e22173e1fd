/*
 * Plain holder of a name and a list of ContactEntityAddress entries, with name tagged
 * GeneratedColumn and addresses tagged IgnoreColumn. The setters store the references as given.
 */
package app.contact.model;

import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import f.h.a.f.a.annotation.GeneratedColumn;
import f.h.a.f.a.annotation.IgnoreColumn;

import java.util.List;

public class ContactModel {

    @GeneratedColumn
    public String name;
    @IgnoreColumn
    public List<ContactEntityAddress> addresses;

    public List<ContactEntityAddress> getAddresses() {
        return addresses;
    }

    public String getName() {
        return name;
    }

    public void setAddresses(List<ContactEntityAddress> addresses) {
        this.addresses = addresses;
    }

    public void setName(String name) {
        this.name = name;
    }
}
