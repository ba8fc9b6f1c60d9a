/*
 * Opens and caches two SQLite connections, main and backup, both set up with the same three-table
 * schema. Subclasses insert, update and delete through it by dbIndex. All access goes through the
 * static DB_LOCK, and the cached connections are static too, so every DAO shares them. Reads of
 * the backup give null while its file is missing, whereas inserts create it.
 */
package cn.uc.gamesdk.core.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.uc.gamesdk.core.common.LogConst;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;

/**
 * Base of the DAOs: two SQLite databases with the same schema. dbIndex 0 is the app's own main
 * database; any other index is the backup, a database file on shared storage that outlives the app
 * and is created on its first write. Callers hold DB_LOCK around their reads.
 */
public class BaseDao {
    /**
     * Java monitors are reentrant, so a method holding this lock can still call getMainDb or
     * getBackupDb, which take it again.
     */
    public static final Object DB_LOCK = new Object();

    private static final String TAG = "BaseDao";
    private static final String MAIN_DB_NAME = "gamesdk_core.db";
    private static final String BACKUP_DB_PATH = "gamesdk/gamesdk_backup.db";
    /**
     * IF NOT EXISTS lets the schema run on every open without touching existing tables.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS qq_history (ucid INTEGER, openid TEXT, ticket TEXT, access_token TEXT,"
            + " qq_nickname TEXT, nickname TEXT, login_name TEXT, gameid INTEGER, last_login_time INTEGER,"
            + " status TEXT NOT NULL DEFAULT 'A', ex TEXT)",
        "CREATE TABLE IF NOT EXISTS ucid_game (account TEXT, game_id INTEGER, game_name TEXT, last_login_time INTEGER)",
        "CREATE TABLE IF NOT EXISTS game_record (id TEXT PRIMARY KEY, time INTEGER)"
    };

    private static SQLiteDatabase mainDb;
    private static SQLiteDatabase backupDb;

    private static SQLiteDatabase open(SQLiteDatabase cached, File file) {
        // Reused only while open and still at the same path; a different path from getDatabasePath
        // or the storage directory makes it close and reopen.
        if (cached != null && cached.isOpen() && cached.getPath().equals(file.getPath())) {
            return cached;
        }
        if (cached != null && cached.isOpen()) {
            cached.close();
        }
        // Creates the file's directory, e.g. the gamesdk folder on shared storage, before SQLite
        // opens it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return db;
    }

    private static File backupFile() {
        // Resolved anew on each call, so hasBackupDb and open always see the current storage path.
        return new File(Environment.getExternalStorageDirectory(), BACKUP_DB_PATH);
    }

    protected SQLiteDatabase getMainDb() {
        synchronized (DB_LOCK) {
            mainDb = open(mainDb, GlobalVars.context.getDatabasePath(MAIN_DB_NAME));
            return mainDb;
        }
    }

    /** The backup database, or null while its file does not exist. */
    protected SQLiteDatabase getBackupDb() {
        synchronized (DB_LOCK) {
            // Existence is checked first so that a read never creates the backup file, as
            // openOrCreateDatabase would.
            return hasBackupDb() ? openBackupDb() : null;
        }
    }

    private SQLiteDatabase openBackupDb() {
        backupDb = open(backupDb, backupFile());
        return backupDb;
    }

    public boolean hasBackupDb() {
        return backupFile().exists();
    }

    /** Inserts a row; the backup is created here when it does not exist yet. */
    protected boolean insertIntoDb(ContentValues values, String table, int dbIndex) {
        synchronized (DB_LOCK) {
            try {
                // Unlike the other methods, this opens the backup directly, creating it on a first
                // insert.
                SQLiteDatabase db = dbIndex == 0 ? getMainDb() : openBackupDb();
                // SQLiteDatabase.insert returns -1 rather than throwing on a failed insert such as
                // a duplicate key, which becomes false.
                return db.insert(table, null, values) != -1;
            } catch (Exception e) {
                Logger.logException(TAG, "insertIntoDb", "DB", "insert into " + table + " failed", e, 2,
                        LogConst.DEFAULT_FLAG);
                return false;
            }
        }
    }

    /** Returns the number of rows changed; 0 on a failure or a missing backup. */
    protected int updateInDb(ContentValues values, String where, String table, int dbIndex) {
        return updateInDb(values, where, null, table, dbIndex);
    }

    protected int updateInDb(ContentValues values, String where, String[] whereArgs, String table,
            int dbIndex) {
        synchronized (DB_LOCK) {
            try {
                SQLiteDatabase db = dbIndex == 0 ? getMainDb() : getBackupDb();
                // A missing backup changes nothing and gives 0.
                return db == null ? 0 : db.update(table, values, where, whereArgs);
            } catch (Exception e) {
                Logger.logException(TAG, "updateInDb", "DB", "update of " + table + " failed", e, 2,
                        LogConst.DEFAULT_FLAG);
                return 0;
            }
        }
    }

    protected void deleteAllInDb(String table, int dbIndex) {
        synchronized (DB_LOCK) {
            // No catch here: a failure to open or delete is thrown to the caller; a missing backup
            // is a no-op.
            SQLiteDatabase db = dbIndex == 0 ? getMainDb() : getBackupDb();
            if (db != null) {
                db.delete(table, null, null);
            }
        }
    }

    protected boolean insert(ContentValues values, String table) {
        // Shorthand for the main database, index 0.
        return insertIntoDb(values, table, 0);
    }

    protected int update(ContentValues values, String where, String table) {
        return updateInDb(values, where, table, 0);
    }
}
