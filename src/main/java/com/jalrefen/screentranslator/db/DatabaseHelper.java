/*
 * An ORMLite helper for the SQLite database that holds TranslateEntity rows in a single table.
 * Callers get the shared instance through getInstance and then use the cached DAO. The table is
 * created on first open and dropped and recreated on any schema version change, so stored rows do
 * not survive an upgrade.
 */
package com.jalrefen.screentranslator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.logging.util.MessageLogger;
import com.jalrefen.screentranslator.model.database.TranslateEntity;

import java.sql.SQLException;

/**
 * Database helper for translate entity.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private Dao<TranslateEntity, Long> translateDao;
    private Context context;

    public DatabaseHelper(Context context) {
        // Schema version 1. Raising it makes onUpgrade run and drop the table.
        super(context, "st.db", null, 1);
        this.context = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Empties the table by dropping it, ignoring a missing table, and creating it again. A failure
     * is only printed, so callers cannot tell that it happened.
     */
    public void resetTable() {
        try {
            TableUtils.dropTable(getConnectionSource(), TranslateEntity.class, true);
            TableUtils.createTableIfNotExists(connectionSource, TranslateEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the DAO on first use and reuses it for later calls.
     */
    public Dao<TranslateEntity, Long> getTranslateDao() throws SQLException {
        if (translateDao == null) {
            translateDao = getDao(TranslateEntity.class);
        }
        return translateDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, TranslateEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
            MessageLogger.log(e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            TableUtils.dropTable(connectionSource, TranslateEntity.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
            MessageLogger.log(e.getMessage());
        }
    }
}
