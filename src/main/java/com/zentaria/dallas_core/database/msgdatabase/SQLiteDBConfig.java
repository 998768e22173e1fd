package com.zentaria.dallas_core.database.msgdatabase;

import android.content.Context;

import app.chat.service.DatabaseConfig;

/**
 * The message database configuration (name, folder, version, schema callback); the same thing as
 * {@link DatabaseConfig}, under the name the dallas_core code uses.
 */
public class SQLiteDBConfig extends DatabaseConfig {

    public SQLiteDBConfig(Context context) {
        super(context);
    }
}
