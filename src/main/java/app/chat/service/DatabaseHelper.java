/*
 * SQLiteOpenHelper that opens the configured database through a DatabaseContext, so the file
 * location follows the config's folder, and forwards schema creation and upgrades to the config's
 * callback. When an existing file at version 1 is upgraded, table indexes are built afterwards on
 * a separate thread through the chat service's database.
 */
package app.chat.service;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set only when onCreate or onUpgrade ran; after that getWritableDatabase returns it without
     * calling super while it is still open.
     */
    public SQLiteDatabase database = null;

    public DatabaseConfig config;

    public DatabaseHelper(DatabaseConfig config) {
        super(new DatabaseContext(config.getContext(), config),
                config.getDbName(), null, config.getVersion());
        this.config = config;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Reuses the connection captured in onCreate or onUpgrade while it is open; otherwise
        // super opens the file, which may call those hooks.
        if (database != null && database.isOpen()) return database;
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.database = db;
        if (config.getListener() != null)
            config.getListener().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.database = db;
        if (config.getListener() != null)
            config.getListener().onUpgrade(db, oldVersion, newVersion);
        // Upgrading from version 1: build the table indexes in the background
        if (oldVersion == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ChatServices.getInstance().getChatDatabase().createIndexes();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }
}
