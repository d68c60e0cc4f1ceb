// Stand-in for the EntityServiceImpl of the com.lma.module.android.library helper library,
// written from the app's callers.
package com.lma.module.android.library.core.service.entity.generic.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lma.module.android.library.core.model.EntityA;

import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite access to the table of one entity class. All services share one database file; the
 * table of T is created when missing.
 */
public class EntityServiceImpl<T extends EntityA> {

    private final Dao<T, Long> dao;

    public EntityServiceImpl(Context context, Class<T> entityClass) throws SQLException {
        ConnectionSource connectionSource = DatabaseHelper.getInstance(context).getConnectionSource();
        TableUtils.createTableIfNotExists(connectionSource, entityClass);
        dao = DaoManager.createDao(connectionSource, entityClass);
    }

    public List<T> list() throws SQLException {
        return dao.queryForAll();
    }

    public List<T> list(QueryBuilder<T, Long> queryBuilder) throws SQLException {
        return dao.query(queryBuilder.prepare());
    }

    public QueryBuilder<T, Long> getQueryBuilder() {
        return dao.queryBuilder();
    }

    /**
     * Null when no row has this id.
     */
    public T get(Long id) throws SQLException {
        return dao.queryForId(id);
    }

    /**
     * First row of the query, or null when there is none.
     */
    public T get(QueryBuilder<T, Long> queryBuilder) throws SQLException {
        return dao.queryForFirst(queryBuilder.prepare());
    }

    /**
     * Inserts the entity with the id it already has, or updates the row with that id (MenuService
     * saves new and existing menus alike).
     */
    public void save(T entity) throws SQLException {
        dao.createOrUpdate(entity);
    }

    public void update(T entity) throws SQLException {
        dao.update(entity);
    }

    public void delete(T entity) throws SQLException {
        dao.delete(entity);
    }

    /**
     * The one SQLite database of the app. Tables are created by the services, not here.
     */
    private static class DatabaseHelper extends OrmLiteSqliteOpenHelper {

        private static final String DATABASE_NAME = "app.db";
        private static final int DATABASE_VERSION = 1;

        private static DatabaseHelper instance;

        private final Context context;

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * One helper per application context, so a new application (as under a test host) gets
         * its own.
         */
        static synchronized DatabaseHelper getInstance(Context context) {
            Context appContext = context.getApplicationContext();
            if (instance == null || instance.context != appContext) {
                instance = new DatabaseHelper(appContext);
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                int oldVersion, int newVersion) {
        }
    }
}
