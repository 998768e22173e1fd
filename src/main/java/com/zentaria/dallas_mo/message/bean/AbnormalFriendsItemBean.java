/*
 * Holds a single Jid string and is Serializable, so it can travel inside AbnormalFriendsBean's
 * list.
 */
package com.zentaria.dallas_mo.message.bean;

import java.io.Serializable;

public class AbnormalFriendsItemBean  implements Serializable {

    private String Jid;



    public String getJid() {
        return Jid;
    }

    public void setJid(String Jid) {
        this.Jid = Jid;
    }

}
