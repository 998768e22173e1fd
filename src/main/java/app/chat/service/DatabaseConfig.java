/*
 * Carries the settings that DatabaseHelper, DatabaseContext and DatabaseRegistry read to open a
 * database: context, storage folder, file name, schema version and schema callback. Instance
 * fields copy the static defaults when the object is built, so changing a default later affects
 * only configs created afterwards.
 */
package app.chat.service;

import android.content.Context;

import f.h.a.f.a.callback.SchemaCallback;
import f.h.a.f.a.callback.SimpleSchemaCallback;

public class DatabaseConfig {
    public static String DEFAULT_FOLDER = "";
    public static String DEFAULT_DB_NAME = "Tiger.db";
    /**
     * Also the fallback that DatabaseRegistry applies when a config's version is negative.
     */
    public static int DEFAULT_VERSION = 2;

    public String folder = DEFAULT_FOLDER;
    public String dbName = DEFAULT_DB_NAME;
    public int version = DEFAULT_VERSION;
    public Context context;
    public SchemaCallback listener;

    public DatabaseConfig(Context context) {
        super();
        this.context = context;
        listener = new SimpleSchemaCallback();
    }

    public Context getContext() {
        return context;
    }

    public String getFolder() {
        return folder;
    }

    public SchemaCallback getListener() {
        return listener;
    }

    public String getDbName() {
        return dbName;
    }

    public int getVersion() {
        return version;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setVersion(int value) {
        this.version = value;
    }
}
