/*
 * Interface for passing a password string to whoever implements it.
 */
package com.zentaria.dallas_mo.face;

public interface CallFriendsTwo {
    void callFriendTwo(String mPwd);
}
