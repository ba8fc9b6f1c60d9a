/*
 * Reads and writes game_record rows (id, time) in the main or backup database through BaseDao,
 * holding DB_LOCK around its reads as BaseDao requires.
 */
package cn.uc.gamesdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.core.common.LogConst;
import cn.uc.gamesdk.core.db.BaseDao;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.GameRecord;

import java.util.ArrayList;

/** DAO for the game_record table, keyed by the record's id. dbIndex 0 is the main database. */
public class GameDao extends BaseDao {
    public static final String TABLE = "game_record";

    private static final String TAG = "GameDao";

    public ArrayList<GameRecord> getRecords(int dbIndex) {
        ArrayList<GameRecord> records = new ArrayList<GameRecord>();
        Cursor cursor = null;
        synchronized (DB_LOCK) {
            try {
                // Any index other than 0 means the backup; getBackupDb gives null when its file
                // doesn't exist, so a missing backup ends in the catch below and an empty list.
                SQLiteDatabase db = (dbIndex == 0 ? getMainDb() : getBackupDb());
                cursor = db.query(TABLE, new String[] { "id", "time" }, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    records.add(new GameRecord(cursor.getString(0), cursor.getLong(1)));
                }
            } catch (Exception e) {
                // Failures are logged, not thrown; rows read before the failure stay in the list.
                Logger.logException(TAG, "getRecords", "DB", "查询操作异常@" + TAG, e, 2,
                        LogConst.DEFAULT_FLAG);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return records;
    }

    public boolean insertRecord(GameRecord record, int dbIndex) {
        // id is the primary key, so inserting an id already present fails and returns false; a
        // backup index creates the backup file first.
        return insertIntoDb(toContentValues(record), TABLE, dbIndex);
    }

    /** Returns the number of rows changed; it never inserts. */
    public int updateRecord(GameRecord record, int dbIndex) {
        // Matches on id; an id absent from the table changes 0 rows, as does a missing backup.
        return updateInDb(toContentValues(record), "id = ?", new String[] { record.getId() }, TABLE, dbIndex);
    }

    private ContentValues toContentValues(GameRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("time", record.getTime());
        return values;
    }
}
