/*
 * Single-method callback that takes a friend's user name.
 */
package com.zentaria.dallas_core.smack;

public interface CallFriends {
    void callFriend(String friendUserName);
}
