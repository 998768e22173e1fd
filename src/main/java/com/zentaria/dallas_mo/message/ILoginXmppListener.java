/*
 * Two callbacks reporting the outcome of a login attempt, one per result.
 */
package com.zentaria.dallas_mo.message;

public interface ILoginXmppListener {
    void onLoginXmppSuccess();
    void onLoginXmppError();

}
