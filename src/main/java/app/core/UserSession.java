/*
 * Holds the login state and the per-user database config that ChatServices uses for group data.
 */
package app.core;

import app.chat.service.DatabaseConfig;

public interface UserSession {
    void setLoggedIn(boolean isLoggedIn);

    boolean isLoggedIn();

    void setUsername(String username);
    DatabaseConfig getSingleDbConfig();
}
