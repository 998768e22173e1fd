/*
 * Holds a user's username, password and nickname as plain strings.
 */
package com.zentaria.dallas_core.bean.msgbean;

import java.io.Serializable;

public class User implements Serializable {

    private String mNickname;

    private String mPassword;

    private String mUsername;

    /**
     * Leaves all three fields null, to be filled through setters.
     */
    public User() {
    }

    /**
     * Sets username and password only; nickname stays null until setNickname is called.
     */
    public User(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setUsername(String username) {
        mUsername = username;
    }
}
