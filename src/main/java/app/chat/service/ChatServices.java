/*
 * Shared holder for the chat and group database DAOs. The chat DAO is built once from the
 * runtime's global config and cached until reset(), which also drops the singleton so the next
 * getInstance starts fresh. The group DAO comes from the user session's per-user config.
 */
package app.chat.service;

import app.core.AppContexts;
import app.core.AppRuntime;
import app.core.UserSession;

public class ChatServices {
    /**
     * Read when the instance is constructed, so getInstance fails until the app context is
     * configured and implements AppRuntime.
     */
    public AppRuntime appRuntime = (AppRuntime) AppContexts.getAppContext();
    public UserSession userSession;
    public DatabaseDao chatDatabase;
    public DatabaseDao groupDatabase;
    public static ChatServices instance = null;
    public static ChatServices getInstance() {
        synchronized (ChatServices.class) {
            if (null == instance) {
                instance = new ChatServices();
            }
            return instance;
        }
    }

    public void reset() {
        synchronized (this) {
            chatDatabase = null;
        }

        synchronized (ChatServices.class) {
            instance = null;
        }
    }

    public DatabaseDao getChatDatabase() {
        synchronized (this) {
            if (chatDatabase == null)
                chatDatabase = DatabaseRegistry.getInstance(appRuntime.getGlobalDbConfig());
            return chatDatabase;
        }
    }

    /** Same as getChatDatabase(). */
    public DatabaseDao getDatabase() {
        return getChatDatabase();
    }

    public DatabaseDao getGroupDatabase() {
        this.userSession = (UserSession) AppContexts.getAppContext();
        // While the user is logged in, every call asks DatabaseRegistry again; while logged out,
        // the DAO built earlier is reused.
        if (groupDatabase == null || userSession.isLoggedIn())
            groupDatabase = DatabaseRegistry.getInstance(userSession.getSingleDbConfig());
        return groupDatabase;
    }
}
