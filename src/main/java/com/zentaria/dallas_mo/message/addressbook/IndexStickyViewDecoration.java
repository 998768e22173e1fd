package com.zentaria.dallas_mo.message.addressbook;

import android.content.Context;

import app.contact.decoration.DividerDecoration;

/**
 * Divider lines between the contact rows of an IndexStickyView (none around the index rows).
 * Same decoration as the contact list's DividerDecoration, under the name the address book uses.
 */
public class IndexStickyViewDecoration extends DividerDecoration {

    public IndexStickyViewDecoration(Context context) {
        super(context);
    }
}
