/*
 * Lazily creates one shared instance whose accessors all hand back the DAO from
 * ChatServices.getInstance().getChatDatabase(). Nothing is cached here, so each call asks
 * ChatServices again.
 */
package com.zentaria.dallas_core.database.msgdatabase;

import app.chat.service.ChatServices;
import app.chat.service.DatabaseDao;

/**
 * The message database of the logged-in user. Every accessor returns the one DAO
 * ({@link ChatServices#getChatDatabase()}, the same database as DBHelper.getSQLiteDB()).
 */
public class MessageDatabase {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MessageDatabase instance;

    public static MessageDatabase getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (MessageDatabase.class) {
                if (instance == null) {
                    instance = new MessageDatabase();
                }
            }
        }
        return instance;
    }

    public DatabaseDao getDao() {
        return ChatServices.getInstance().getChatDatabase();
    }

    public DatabaseDao getMessageDao() {
        return getDao();
    }

    public DatabaseDao getChatMessageDao() {
        return getDao();
    }

    public DatabaseDao chatMessageDao() {
        return getDao();
    }

    public DatabaseDao getDaoSession() {
        return getDao();
    }

    public DatabaseDao getSession() {
        return getDao();
    }
}
