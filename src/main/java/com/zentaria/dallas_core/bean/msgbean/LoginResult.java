/*
 * Carries a login outcome: either a user with a success flag, or a success flag with an error
 * message.
 */
package com.zentaria.dallas_core.bean.msgbean;

public class LoginResult {

    private String mErrorMsg;

    private boolean mSuccess;

    private User mUser;

    /**
     * Leaves the error message null.
     */
    public LoginResult(User user, boolean success) {
        mUser = user;
        mSuccess = success;
    }

    /**
     * Leaves the user null, so getUser must be null-checked on this path.
     */
    public LoginResult(boolean success, String errorMsg) {
        mSuccess = success;
        mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public User getUser() {
        return mUser;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
