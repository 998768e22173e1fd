/*
 * Adapts a Smack RosterEntry to BaseEntity by offering the entry's name as the index field, and
 * carries one extra settable string.
 */
package com.zentaria.dallas_core.bean.msgbean;

import com.zentaria.dallas_core.ui.view.indexstickyview.entity.BaseEntity;

import org.jivesoftware.smack.roster.RosterEntry;

public class ContactEntity implements BaseEntity
{
    private RosterEntry mRosterEntry;
    private String sub;
    public ContactEntity(RosterEntry rosterEntry)
    {
        this.mRosterEntry = rosterEntry;
    }
    
    @Override
    public String getIndexField()
    {
        // Dereferences the stored entry, so an entry passed as null to the constructor fails here.
        return this.mRosterEntry.getName();
    }
    
    public RosterEntry getRosterEntry()
    {
        return mRosterEntry;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }
}
