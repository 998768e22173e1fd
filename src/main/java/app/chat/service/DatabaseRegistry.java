/*
 * Keeps one DatabaseDao per database name in a static map. The config's negative version or blank
 * name is overwritten with the defaults before lookup; a new name gets a DAO built under the class
 * lock, and a closed one is reopened. A config with a known name returns the existing DAO
 * unchanged.
 */
package app.chat.service;

import java.util.HashMap;

import app.util.StringUtils2;

public class DatabaseRegistry {
    public static HashMap<String, DatabaseDao> instances = new HashMap<String, DatabaseDao>();

    public static DatabaseDao getInstance(DatabaseConfig dbConfig) {
        if (dbConfig.getVersion() < 0)
            dbConfig.setVersion(DatabaseConfig.DEFAULT_VERSION);
        if (StringUtils2.isBlankString(dbConfig.getDbName()))
            dbConfig.setDbName(DatabaseConfig.DEFAULT_DB_NAME);
        synchronized (DatabaseRegistry.class) {
            if (!instances.containsKey(dbConfig.getDbName()))
                instances.put(dbConfig.getDbName(), new DatabaseDao(dbConfig));
        }
        DatabaseDao result = instances.get(dbConfig.getDbName());
        if (!result.isOpen()) {
            result.reopenIfClosed();
        }
        result = instances.get(dbConfig.getDbName());
        return result;
    }
}
