/*
 * Stores which account has played which game, one ucid_game row per account and game_id, in the
 * main or backup database chosen by dbIndex. getHistories reads whole tables for syncing, while
 * insertRecord and updateRecord write records supplied by the caller. saveCurrentAccount records
 * the current login from GlobalVars by updating a matching row or inserting a new one. The
 * qualified column helpers build table-prefixed column strings.
 */
package cn.uc.gamesdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.core.common.LogConst;
import cn.uc.gamesdk.core.db.BaseDao;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.UcidGameRecord;
import cn.uc.gamesdk.core.util.AmountFormatter;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.ArrayList;

public class UcidGameidDao extends BaseDao {

    public static final String UCID_GAME_TABLE = "ucid_game"; // 游戏表名
    public static final String TABLE_LAST_LOGIN = "ucgameidlastlogin"; // 最近登录记录表名

    /**
     * ucid_game表的列
     */
    public static final class UcidGameidColumns implements BaseColumns {
        private UcidGameidColumns(){
        }
        
        public static final String ACCOUNT = "account"; // 帐号
        public static final String GAME_ID = "game_id"; // 游戏ID
        public static final String GAME_NAME = "game_name"; // 游戏名称
        public static final String LAST_LOGIN_TIME = "last_login_time"; // 最后登录的时间
    }

    private static final String TAG = "UcidGameidDao";

    /**
     * ucid_game 表的所有列名
     */
    private static String[] COLUMNS = {
        UcidGameidColumns.ACCOUNT,
        UcidGameidColumns.GAME_ID,
        UcidGameidColumns.GAME_NAME,
        UcidGameidColumns.LAST_LOGIN_TIME
    };

    /**
     * 将实体转换为表对象
     * @param record，实体
     * @return ContentValues,实体为null时返回null
     */
    private ContentValues toContentValues(UcidGameRecord record) {
        // Unlike the qq_history conversion, every column is written even when null or zero, so an
        // update overwrites all four fields. A null record gives null values.
        ContentValues values = null;
        if(record != null) {
        	values = new ContentValues();
	        values.put(UcidGameidColumns.ACCOUNT, record.getAccount());
	        values.put(UcidGameidColumns.GAME_ID, record.getGameId());
	        values.put(UcidGameidColumns.GAME_NAME, record.getGameName());
	        values.put(UcidGameidColumns.LAST_LOGIN_TIME, record.getLastLoginTime());
        }
        return values;
    }

    public static String qualifiedColumnAliased(String colName) {
        // Uses the column name as its own alias; e.g. account becomes ucid_game.account account.
        return qualifiedColumnAs(colName, colName);
    }

    public static String qualifiedColumnAs(String colName,
            String colAlias) {
        // The String on the left makes the '.' and ' ' chars join as text rather than add as
        // numbers; e.g. game_id with alias gid gives ucid_game.game_id gid.
        return UCID_GAME_TABLE + '.' + colName + ' ' + colAlias;
    }

    public static String qualifiedColumn(String colName) {
        return UCID_GAME_TABLE + '.' + colName;
    }


    private boolean canSave(String account) {
        // Saving needs a non-empty account, a non-empty account in GlobalVars.curLoginVo, a
        // non-null gameParam with a non-zero game id, and a non-empty game name. curLoginVo must
        // be non-null whenever account is non-empty, because it is dereferenced before gameParam
        // is checked.
        return !(AmountFormatter.isEmpty(account)
                || GlobalVars.curLoginVo.getAccount().length() == 0
                || GlobalVars.gameParam == null
                || GlobalVars.gameParam.getGameId() == 0
                || GlobalVars.gameName == null
                || GlobalVars.gameName.length() == 0);
    }

    private ContentValues buildCurrentValues(String account) {
        ContentValues values = null;
        if(canSave(account))   {
            values = new ContentValues();
            values.put(UcidGameidDao.UcidGameidColumns.ACCOUNT,
                    account);

            values.put(UcidGameidDao.UcidGameidColumns.GAME_ID,
                    GlobalVars.gameParam.getGameId());
            values.put(UcidGameidDao.UcidGameidColumns.GAME_NAME,
                    GlobalVars.gameName);
            // The row is stamped with the wall-clock time of this call in milliseconds.
            values.put(UcidGameidDao.UcidGameidColumns.LAST_LOGIN_TIME,
                    System.currentTimeMillis());
        }
        return values;
    }

    public ArrayList<UcidGameRecord> getHistories(int dbIndex) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<UcidGameRecord> recordList = new ArrayList<UcidGameRecord>();
        
        synchronized (DB_LOCK) {
            try { 
                // Index 0 reads the main database and any other value the backup; all rows come
                // back unfiltered and in no set order.
                db = (dbIndex==0?getMainDb():getBackupDb());
                SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
                sqb.setTables(UCID_GAME_TABLE);
                cursor = sqb.query(db, COLUMNS, null,
                        null, null, null, null);
                while (cursor.moveToNext()) {
                    UcidGameRecord record = new UcidGameRecord();
                    record.setAccount(cursor.getString(cursor
                            .getColumnIndex(UcidGameidColumns.ACCOUNT)));
                    record.setGameId(cursor.getInt(cursor
                            .getColumnIndex(UcidGameidColumns.GAME_ID)));
                    record.setGameName(cursor.getString(cursor
                            .getColumnIndex(UcidGameidColumns.GAME_NAME)));
                    record.setLastLoginTime(cursor.getLong(cursor
                            .getColumnIndex(UcidGameidColumns.LAST_LOGIN_TIME)));
                    recordList.add(record);
                }

            } catch (Exception e) {
                // Rows read before an error are still returned, so an empty list can mean no rows
                // or a failed query.
                Logger.logException(TAG, "getUcidGameidHistories",
                        "DB", "查询操作异常@" + TAG,
                        e, 2, LogConst.DEFAULT_FLAG);
            } finally {
                if (cursor != null)   {
                    cursor.close();
                }
            }
        }
        return recordList;
    }

    /**
     * @param record，实体
     * @return boolean,表示成功插入。
     */
    public boolean insertRecord(UcidGameRecord record,int dbIndex) {
        return insertIntoDb(toContentValues(record), UCID_GAME_TABLE,dbIndex);
    }

    /**
     * @param record，实体
     * @return 更新受影响的行数
     */
    public int updateRecord(UcidGameRecord record,int dbIndex) {
        // record must be non-null. An empty account returns 0 rows without touching the database.
        String account = record.getAccount();
        int gameId = record.getGameId();
        
        // 用account和game_id一起来做标识
        if (account == null
                || account.length() == 0)    {
            return 0;
        }
        // sqlEscapeString quotes the account and doubles any quote inside it, so names with
        // apostrophes still match; gameId is numeric and needs no quoting.
        String whereClause = UcidGameidColumns.ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account)
                + " and " + UcidGameidColumns.GAME_ID + "=" + gameId;
        
        return updateInDb(toContentValues(record), whereClause, UCID_GAME_TABLE, dbIndex);
    }

    /**
     * 保存账号信息到DB
     * @param account，String 用户名
     * @return boolean,是否成功新增或更新记录
     */
    public boolean saveCurrentAccount(String account){
        boolean result = false;
        if(AmountFormatter.isEmpty(account)){
            return result;
        }
        // null values mean canSave rejected the account or the globals, and the method returns
        // false.
        ContentValues values = buildCurrentValues(account);
        if (values != null) {
            // Updates first, keyed by account and the current game id, and inserts only when no
            // row matched, so repeated logins refresh last_login_time instead of adding rows.
            // These calls take no dbIndex, unlike insertRecord and updateRecord.
            if (update(values,
                        UcidGameidColumns.ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account)
                            + " and " + UcidGameidColumns.GAME_ID + "="
                            + GlobalVars.gameParam.getGameId(),
                        UCID_GAME_TABLE) == 0) {
                result = insert(values,UCID_GAME_TABLE);
            }else{
                result = true;
            }
        }
        return result;
    }

    public void clearTable(){
        // Empties ucid_game in the main database only; the backup copy keeps its rows.
        deleteAllInDb(UCID_GAME_TABLE, 0);
    }
}
