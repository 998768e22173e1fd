/*
 * Supplies app start-up and the global database config that ChatServices uses.
 */
package app.core;

import app.chat.service.DatabaseConfig;

public interface AppRuntime {
    void start();

    DatabaseConfig getGlobalDbConfig();
}
