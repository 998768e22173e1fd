/*
 * Data-access object over one SQLite database opened through DatabaseHelper. Nearly every entity
 * operation first asks EntityTableManager to check or create the entity's table, then has
 * SqlBuilder produce the SQL, runs it through the shared SQLExecuteManager and, for reads, maps
 * the cursor with CursorUtils. Batch inserts, updates and deletes run inside a single executor
 * transaction. Many public methods are aliases that forward to one of these core operations, and
 * table classes can be queued with addTable and created together later.
 */
package app.chat.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentaria.dallas_core.database.msgdatabase.manager.EntityTableManager;
import com.zentaria.dallas_core.database.msgdatabase.manager.SQLExecuteManager;

import app.util.CursorUtils;
import app.util.StringUtils2;
import f.h.a.f.a.entity.QueryClause;

import java.util.Collection;
import java.util.List;

public class DatabaseDao {

    public DatabaseConfig dbConfig;
    public SQLiteDatabase database;
    /**
     * Replaced together with database by openDatabase; every operation goes through executor, so
     * it must be set before any call.
     */
    public SQLExecuteManager executor;

    public DatabaseDao(DatabaseConfig dbConfig) {
        this.dbConfig = dbConfig;
        // Opening in the constructor makes the object usable as soon as it exists, and building
        // one creates or upgrades the database file.
        openDatabase();
    }

    public void createIndexes() {
        EntityTableManager.checkOrCreateTableIndex(executor);
    }

    public void createTable(Class<?> clazz) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
    }

    /**
     * Builds a new helper each time, so reopening yields a fresh connection; getWritableDatabase
     * may run the helper's onCreate or onUpgrade before returning. A null database becomes a
     * NullPointerException before executor is built.
     */
    public final void openDatabase() {
        DatabaseHelper dbhelp = new DatabaseHelper(this.dbConfig);
        database = dbhelp.getWritableDatabase();
        if (database == null) {
            throw new NullPointerException("创建数据库对象失败");
        }
        executor = new SQLExecuteManager(database);
    }

    public void deleteWhere(Class<?> clazz, String whereClause, String[] whereArgs) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        String table = EntityTableManager.getEntityTable(clazz).getTableName();
        delete(table, whereClause, whereArgs);
    }

    public <T> void deleteEntity(T entity) {
        // Blank entities are ignored; the delete statement is built from the entity itself.
        if (StringUtils2.isBlankObject(entity)) return;
        EntityTableManager.checkOrCreateTable(executor, entity);
        executor.delete(SqlBuilder.buildDeleteEntitySql(entity));
    }

    public void delete(String table, String whereClause, String[] whereArgs) {
        executor.delete(table, whereClause, whereArgs);
    }

    /**
     * Deletes each entity inside one transaction; successTransaction is reached only if no delete
     * threw, and endTransaction runs in every case. Exceptions are not caught here, unlike
     * insertAll.
     */
    public <T> void deleteAll(Collection<T> list) {
        if (StringUtils2.isBlankObject(list)) return;
        try {
            executor.beginTransaction();
            for (T entity : list) {
                deleteEntity(entity);
            }
            executor.successTransaction();
        } finally {
            executor.endTransaction();
        }
    }

    public void clearTable(Class<?> clazz) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        // A delete with no condition, so every row of the table is removed while the table stays.
        executor.delete(SqlBuilder.buildDeleteSql(clazz, null));
    }


    public boolean isOpen() {
        return database.isOpen();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return executor.query(sql, selectionArgs);
    }

    public <T> T queryOne(Class<T> clazz, String clause) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        Cursor query = executor.query(SqlBuilder.buildQueryOneSql(clazz, clause));
        return CursorUtils.queryOne(query, clazz);
    }

    public <T> List<T> queryList(Class<T> clazz, String selection,
                                 String[] selectionArgs, String groupBy, String orderBy) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        Cursor query = executor.query(SqlBuilder.buildQuerySql(clazz, selection,
                selectionArgs, groupBy, orderBy));
        return CursorUtils.queryList(query, clazz);
    }

    public <T> List<T> queryAll(Class<T> clazz) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        Cursor query = executor.query(SqlBuilder.buildQueryAllSql(clazz));
        return CursorUtils.queryList(query, clazz);
    }

    public <T> List<T> queryByField(Class<T> clazz, String field, String value) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        Cursor query = executor.query(SqlBuilder.buildQueryByFieldSql(clazz, field, value));
        return CursorUtils.queryList(query, clazz);
    }

    public <T> List<T> queryByCondition(Class<T> clazz, String condition) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        Cursor query = executor.query(SqlBuilder.buildQueryByConditionSql(clazz, condition));
        return CursorUtils.queryList(query, clazz);
    }

    /**
     * Unlike the other queries this does not check or create a table; findBySql adds that step.
     */
    public <T> List<T> queryBySql(String sql, Class<T> clazz) {
        Cursor query = executor.query(sql, null);
        return CursorUtils.queryList(query, clazz);
    }

    public <T> T queryFirstOrdered(Class<T> clazz, String selection,
                                   String[] selectionArgs, String groupBy, String orderBy) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        Cursor query = executor.query(SqlBuilder.buildQuerySql(clazz, selection,
                selectionArgs, groupBy, orderBy));
        // Returns the first mapped row or null; all matching rows are still read before the first
        // is picked.
        List<T> list = CursorUtils.queryList(query, clazz);
        T result = null;
        if (list.size() > 0) {
            result = list.get(0);
        }
        return result;
    }

    public <T> List<T> queryByArgs(Class<T> clazz, String sql, Object[] args) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        Cursor query = executor.query(new QueryClause(sql.toString(), args));
        return CursorUtils.queryList(query, clazz);
    }

    public <T> List<T> queryPage(Class<T> clazz, String selection,
                                 String[] selectionArgs, int pageIndex, int pageSize, String groupBy, String orderBy) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        Cursor query = executor.query(SqlBuilder.buildQueryPageSql(clazz, selection,
                selectionArgs, pageIndex, pageSize, groupBy, orderBy));
        return CursorUtils.queryList(query, clazz);
    }

    public <T> List<T> queryOrdered(Class<T> clazz, String selection,
                                    String[] selectionArgs, String groupBy, String orderBy) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        Cursor query = executor.query(SqlBuilder.buildOrderedQuerySql(clazz, selection,
                selectionArgs, groupBy, orderBy));
        return CursorUtils.queryList(query, clazz);
    }

    /**
     * Only reopens when the current connection is closed; reopening replaces database and
     * executor.
     */
    public void reopenIfClosed() {
        if (!this.isOpen()) {
            openDatabase();
        }
    }

    public <T> long insert(T entity) {
        EntityTableManager.checkOrCreateTable(executor, entity);
        return executor.insert(SqlBuilder.buildInsertSql(entity));
    }

    /**
     * Returns the collection size when every insert finished, and -1 when the collection is blank
     * or any insert threw; the exception is printed and swallowed, and successTransaction is
     * skipped. For three entities that all insert, the result is 3.
     */
    public <T> long insertAll(Collection<T> entitys) {
        long result = -1;
        if (StringUtils2.isBlankObject(entitys)) return result;
        try {
            executor.beginTransaction();
            for (T t : entitys) {
                insert(t);
            }
            executor.successTransaction();
            result = entitys.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executor.endTransaction();
        }
        return result;
    }

    /**
     * Returns nothing, dropping the count or row id from updateMessage.
     */
    public <T> void update(T entity) {
        updateMessage(entity);
    }

    public void execute(String sql, String[] args) {
        executor.updateOrDelete(sql, args);
    }

    /**
     * Runs update on each entity in one transaction; an exception propagates after endTransaction
     * runs.
     */
    public <T> void updateAll(Collection<T> entitys) {
        if (StringUtils2.isBlankObject(entitys)) return;
        try {
            executor.beginTransaction();
            for (T t : entitys) {
                update(t);
            }
            executor.successTransaction();
        } finally {
            executor.endTransaction();
        }
    }

    /** Table classes registered by addTable/prepareTable, created by createTables/commitTables. */
    public java.util.List<Class<?>> pendingTables = new java.util.ArrayList<Class<?>>();

    public void addTable(Class<?> clazz) {
        pendingTables.add(clazz);
    }

    public void prepareTable(Class<?> clazz) {
        addTable(clazz);
    }

    /**
     * Creates each queued class in order, then empties the queue, so a second call does nothing
     * until more classes are added. A class added twice is checked twice.
     */
    public void createTables() {
        for (Class<?> clazz : pendingTables) {
            createTable(clazz);
        }
        pendingTables.clear();
    }

    public void commitTables() {
        createTables();
    }

    /**
     * Inserts the entity (creating its table first). Returns the row id, or -1 when the insert
     * fails, for example because a row with the same primary key exists.
     */
    public <T> long save(T entity) {
        if (entity == null) return -1;
        try {
            // A collection passed as the entity is routed to saveAll, which returns a count rather
            // than a row id.
            if (entity instanceof Collection) return saveAll((Collection<?>) entity);
            EntityTableManager.checkOrCreateTable(executor, entity);
            return insert(entity);
        } catch (Exception e) {
            // Any failure, including one from saveAll's table check, is logged and reported as -1.
            f.h.a.f.a.log.Logger.logInfo("save failed: " + e);
            return -1;
        }
    }

    public <T> long saveMessage(T entity) {
        return save(entity);
    }

    public <T> long insertMessage(T entity) {
        return save(entity);
    }

    public <T> long saveChatMessage(T entity) {
        return save(entity);
    }

    public <T> long saveChatUser(T entity) {
        return save(entity);
    }


    public <T> long saveAll(Collection<T> entitys) {
        if (StringUtils2.isBlankObject(entitys)) return -1;
        // The table is checked for the first element's class only; insertAll then checks again for
        // each entity.
        EntityTableManager.checkOrCreateTable(executor, entitys.iterator().next());
        return insertAll(entitys);
    }

    /**
     * Updates the row with the entity's primary key; when there is none, the entity is inserted.
     */
    public <T> long updateMessage(T entity) {
        if (entity == null) return -1;
        EntityTableManager.checkOrCreateTable(executor, entity);
        int rows = executor.update(SqlBuilder.buildUpdateSql(entity));
        // The result mixes meanings: a positive updated-row count when the key matched, otherwise
        // the row id or -1 from save. Updating one existing row returns 1; a new entity inserted
        // as row 7 returns 7.
        if (rows > 0) return rows;
        return save(entity);
    }


    public <T> void delete(T entity) {
        deleteEntity(entity);
    }

    public void delete(Class<?> clazz, String whereClause, String[] whereArgs) {
        deleteWhere(clazz, whereClause, whereArgs);
    }



    /**
     * Same as clearTable: empties the table but keeps it.
     */
    public void deleteAll(Class<?> clazz) {
        clearTable(clazz);
    }

    /** The row whose primary key equals id, or null. */
    public <T> T findById(Class<T> clazz, Object id) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        String key = EntityTableManager.getEntityTable(clazz).getPrimaryKey().getColumnName();
        // Matches on the bracket-quoted primary key column, with the id converted by
        // SqlBuilder.toSqlValue and bound as a string argument; for key column id the selection is
        // "[id]=?".
        List<T> list = queryList(clazz, "[" + key + "]=?", new String[]{String.valueOf(SqlBuilder.toSqlValue(id))}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T query(Class<T> clazz, Object id) {
        return findById(clazz, id);
    }

    public <T> T query(Class<T> clazz, String selection, String[] selectionArgs, String sortColumn, String sortDirection) {
        return queryFirstOrdered(clazz, selection, selectionArgs, sortColumn, sortDirection);
    }


    public <T> T queryOne(Class<T> clazz, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        return queryFirstOrdered(clazz, selection, selectionArgs, groupBy, orderBy);
    }


    public <T> T queryFirst(Class<T> clazz, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        return queryFirstOrdered(clazz, selection, selectionArgs, groupBy, orderBy);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return queryAll(clazz);
    }

    public <T> List<T> loadAll(Class<T> clazz) {
        return queryAll(clazz);
    }


    public <T> List<T> queryList(String sql, Class<T> clazz) {
        return findBySql(sql, clazz);
    }

    public <T> List<T> findBySql(String sql, Class<T> clazz) {
        EntityTableManager.checkOrCreateTable(executor, clazz);
        return queryBySql(sql, clazz);
    }

    /**
     * Closes only an open database; calling it again, or when database is null, does nothing.
     */
    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
