/*
 * Reads and writes rows of the qq_history table in one of two SQLite databases, chosen by a
 * dbIndex. For reads, 0 selects the main database and any other value the backup. Reads go through
 * queryQqHistory, which fills a fixed SELECT template, hides rows whose status is D and returns
 * the newest login first. Writes build ContentValues from only the fields that are set and pass
 * them to the BaseDao insert and update helpers. Rows are keyed by ucid plus gameid, deletion only
 * marks status D, and the Both and AnyDb methods combine the single-database calls.
 */
package cn.uc.gamesdk.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.uc.gamesdk.core.common.LogConst;
import cn.uc.gamesdk.core.db.BaseDao;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.QqHistoryRecord;
import cn.uc.gamesdk.core.util.AmountFormatter;

import java.util.ArrayList;

public class QqHistoryDao extends BaseDao {
    /**
     * qq登录记录表相关常量
     */
    public static final String TABLE = "qq_history"; // 表名
    
    /**
     * {where} is replaced by an extra condition that must begin with AND, because it follows
     * status <> "D". Rows marked D are never returned, and results come newest last_login_time
     * first.
     */
    private String selectSql = "SELECT ucid , openid , ticket , access_token , qq_nickname , nickname , login_name , gameid , last_login_time , status , ex"
        + " FROM qq_history WHERE status <> \"D\" {where} ORDER BY last_login_time DESC ";
    
    private static String TAG = "QqHistoryDao";

    /**
     * Runs under DB_LOCK so it cannot interleave with other code holding that lock. args are bound
     * only when where is given, so a null where must pair with no placeholders. On an exception it
     * logs and returns the rows read before the failure, and the cursor is closed in every case.
     */
    private ArrayList<QqHistoryRecord> queryQqHistory(String where,String[] args,String orderBy,int dbIndex){
        ArrayList<QqHistoryRecord> recordList = new ArrayList<QqHistoryRecord>();  
        Cursor cursor = null;
        synchronized (DB_LOCK) {
            try
            {
                SQLiteDatabase db = (dbIndex==0?getMainDb():getBackupDb());
                String sql = selectSql;
                if(where != null){
                    sql = sql.replace("{where}", where);
                    cursor = db.rawQuery(sql, args);
                }else{
                    sql = sql.replace("{where}", "");
                    cursor = db.rawQuery(sql, null);
                }
                if(orderBy != null){
                    sql += " "+orderBy;
                }
                while (cursor.moveToNext()) {
                    QqHistoryRecord record = new QqHistoryRecord();
                    record.setUcid(cursor.getLong(cursor
                            .getColumnIndex(QqHistoryColumns.UCID)));
                    record.setOpenid(cursor.getString(cursor
                            .getColumnIndex(QqHistoryColumns.OPENID)));
                    record.setTicket(cursor.getString(cursor
                            .getColumnIndex(QqHistoryColumns.TICKET)));
                    record.setAccessToken(cursor.getString(cursor
                            .getColumnIndex(QqHistoryColumns.ACCESS_TOKEN)));
                    record.setQqNickname(cursor.getString(cursor
                            .getColumnIndex(QqHistoryColumns.QQ_NICKNAME)));
                    record.setNickname(cursor.getString(cursor
                            .getColumnIndex(QqHistoryColumns.NICKNAME)));
                    // An empty QQ nickname falls back to the plain nickname, so getQqNickname
                    // yields a display name whenever either column holds one.
                    if (AmountFormatter.isEmpty(record.getQqNickname()))
                        record.setQqNickname(record.getNickname());
                    record.setLastLoginTime(cursor.getLong(cursor
                            .getColumnIndex(QqHistoryColumns.LAST_LOGIN_TIME)));
                    record.setLoginName(cursor.getString(cursor
                            .getColumnIndex(QqHistoryColumns.LOGIN_NAME)));
                    record.setGameId(cursor.getInt(cursor
                            .getColumnIndex(QqHistoryColumns.GAME_ID)));
                    record.setStatus(cursor.getString(cursor
                            .getColumnIndex(QqHistoryColumns.STATUS)));
                    record.setEx(cursor.getString(cursor
                            .getColumnIndex(QqHistoryColumns.EX)));
                    recordList.add(record);
                }
            }
            catch(Exception e) {
                Logger.logException(TAG, "query", "DB", "查询操作异常@" + TAG,
                        e, 2, LogConst.DEFAULT_FLAG);
                return recordList;
            }
            finally{
                if(cursor != null)
                    cursor.close();
            }
        }
        return recordList;
    }
    
    /**
     * 更新QQ登录记录表在特定库中的记录,通过UCID和gameid定位此条记录
     * @param record,QqHistoryRecord,需要更新的数据
     * @return boolean,表示是否更新成功。
     */
    public boolean updateRecord(QqHistoryRecord record,int dbIndex) {
        // Both keys form the WHERE clause, so a null record or a zero ucid or gameid returns false
        // without touching the database.
        if(record==null || record.getUcid()==0 || record.getGameId()==0) {
            return false;
        }
        boolean isSuccess = false;
        // Both keys are numbers, so concatenation needs no quoting; e.g. ucid 42 and gameid 7 give
        // ucid = 42 AND gameid = 7.
        String where = "ucid = " + record.getUcid() + " AND " + "gameid = " + record.getGameId();
        // Only non-empty fields are written, so updating with a partly filled record leaves the
        // other columns as they were.
        ContentValues values = toContentValues(record);
        int ret = updateInDb(values,where,TABLE,dbIndex);
        if(ret > 0){
            isSuccess = true;
        }
        return isSuccess;
    }
    
    /**
     * 将QQ登录记录在特定库中的状态标记为D,通过UCID和gameid定位此条记录
     * @param record,QqHistoryRecord,需要标记的记录
     * @return boolean,表示是否标记成功。
     */
    private boolean markDeleted(QqHistoryRecord record,int dbIndex) {
        if(record==null || record.getUcid()==0 || record.getGameId()==0) {
            return false;
        }
        boolean isSuccess = false;
        String where = "ucid = " + record.getUcid() + " AND " + "gameid = " + record.getGameId();
        ContentValues values = new ContentValues();
        // Only status changes. The row stays in the table, but the template's status <> "D" filter
        // hides it from every query here except existsLoginRecord.
        values.put(QqHistoryColumns.STATUS, "D");
        int ret = updateInDb(values,where,TABLE,dbIndex);
        if(ret > 0){
            isSuccess = true;
        }
        return isSuccess;
    }
    
    /**
     * 解析构建表对象
     * @param record,QqHistoryRecord,需要转换的数据
     * @return ContentValues,只包含已设置的字段
     */
    private ContentValues toContentValues(QqHistoryRecord record) {
        ContentValues values = new ContentValues();
        // A null record yields empty values rather than null.
        if(record == null) return values;
        // Zero numbers and empty strings count as unset and are left out; e.g. a record with only
        // ucid 42, gameid 7 and nickname set gives exactly those three columns.
        if(record.getUcid() != 0)
            values.put(QqHistoryColumns.UCID, record.getUcid());
        if(AmountFormatter.isNotEmpty(record.getOpenid()))
            values.put(QqHistoryColumns.OPENID, record.getOpenid());
        if(AmountFormatter.isNotEmpty(record.getTicket()))
            values.put(QqHistoryColumns.TICKET, record.getTicket());
        if(AmountFormatter.isNotEmpty(record.getAccessToken()))
            values.put(QqHistoryColumns.ACCESS_TOKEN, record.getAccessToken());
        if(AmountFormatter.isNotEmpty(record.getQqNickname()))
            values.put(QqHistoryColumns.QQ_NICKNAME, record.getQqNickname());
        if(AmountFormatter.isNotEmpty(record.getNickname()))
            values.put(QqHistoryColumns.NICKNAME, record.getNickname());
        if(AmountFormatter.isNotEmpty(record.getLoginName()))
            values.put(QqHistoryColumns.LOGIN_NAME, record.getLoginName());
        if(record.getLastLoginTime() != 0)
            values.put(QqHistoryColumns.LAST_LOGIN_TIME, record.getLastLoginTime());
        if(record.getGameId() != 0)
            values.put(QqHistoryColumns.GAME_ID, record.getGameId());
        if(AmountFormatter.isNotEmpty(record.getStatus()))
            values.put(QqHistoryColumns.STATUS, record.getStatus());
        if(AmountFormatter.isNotEmpty(record.getEx()))
            values.put(QqHistoryColumns.EX, record.getEx());
        return values;
    }
    
    /**
     * 根据游戏ID去查询qq_history表记录,先查询备份的Db，取最后登录一条即可
     * @param gameId,int,游戏ID
     * @return QqHistoryRecord,
     */
    public QqHistoryRecord findByGameId(int gameId) {
        
        // The backup database is asked first, and the main one only when the backup has no
        // non-deleted row for the game. list.get(0) is the latest login because the template sorts
        // by last_login_time descending.
        ArrayList<QqHistoryRecord> list = queryQqHistory(" AND gameid = ? ", new String[]{ String.valueOf(gameId) }, " limit 1 ", 1);
        if(list.size() > 0){
            return list.get(0);
        }else{
            list = queryQqHistory(" AND gameid = ? ", new String[]{ String.valueOf(gameId) }, " limit 1 ", 0);
            return (list.size() > 0 ? list.get(0) : null);
        }
    }
    
    /**
     * 根据游戏ID,用户ID去查询备份库中的qq_history表记录
     * @param ucid,long,用户ID
     * @param gameId,int,游戏ID
     * @return QqHistoryRecord,
     */
    public QqHistoryRecord findByUcidAndGameId(long ucid, int gameId) {
        // A zero for either key returns null without a query. Only the backup database (index 1)
        // is searched, and when several rows match, the newest login comes first.
        if(ucid == 0 || gameId == 0) {
            return null;
        }
        QqHistoryRecord record = null;
        ArrayList<QqHistoryRecord> list = queryQqHistory(" AND ucid= ? AND gameid = ? ", new String[]{ String.valueOf(ucid), String.valueOf(gameId) }, null, 1);
        if(list.size() > 0) {
            record = list.get(0);
        }
        return record;
    }
    
    /**
     * 根据gameid查询qq_history的表数据,gameId为0时查询全部
     * @param gameId,int,游戏ID
     * @return ArrayList<QqHistoryRecord>,
     */
    public ArrayList<QqHistoryRecord> queryByGameId(int gameId,int dbIndex) {
        ArrayList<QqHistoryRecord> list;
        // gameId 0 drops the game filter and returns every non-deleted row of the chosen database;
        // QqHistorySync loads whole tables this way.
        if(gameId == 0) {
            list = queryQqHistory(null, null, null, dbIndex);
        } else {
            list = queryQqHistory(" AND gameid = ? ", new String[]{ String.valueOf(gameId) }, null, dbIndex);
        }
        return list;
    }
    
    /**
     * 判断是否存在此用户、游戏的登录记录
     * @param ucid,long,用户ID
     * @return boolean,是否存在记录
     */
    public boolean existsLoginRecord(long ucid,int gameId,int dbIndex) {
        Cursor cursor = null;
        boolean isExist = false;
        // COUNT ignores status, so a row already marked D still counts as existing. saveRecord
        // then updates that row instead of inserting a second row with the same keys.
        String sql = "SELECT COUNT(*) FROM " + TABLE + " WHERE " + QqHistoryColumns.UCID + " = " + ucid + 
                    " AND " + QqHistoryColumns.GAME_ID + " = " + gameId;
        synchronized (DB_LOCK) {
            try {
                SQLiteDatabase db = (dbIndex==0?getMainDb():getBackupDb());
                cursor = db.rawQuery(sql, null);
                int count = 0;
                // COUNT(*) yields one row; if the query throws, isExist stays false.
                if (cursor != null && cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                isExist = (count > 0);
            }
            catch (Exception e) {
                Logger.logException(TAG, "isExistQqLoginRecord", "DB",
                        "获取qq_history表记录条数出错", e, 2, LogConst.DEFAULT_FLAG);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isExist;
    }
    
    /**
     * 保存一条qq登录记录，ucid和gameid都不为0时才保存；已存在该用户的登录记录则更新，否则插入
     * @param record,QqHistoryRecord
     * @return boolean,是否保存成功
     */
    public boolean saveRecord(QqHistoryRecord record,int dbIndex) {
        if(record==null || record.getUcid()==0 || record.getGameId()==0) {
            return false;
        }
        boolean isSuccess = false;
        // Existence is checked in the same database that is then written, so each database gets
        // its own insert-or-update decision.
        boolean isExist = existsLoginRecord(record.getUcid(),record.getGameId(),dbIndex);
        if(isExist) {
            isSuccess = updateRecord(record,dbIndex);
        } else {
            isSuccess = insertRecord(record,dbIndex);
        }
        return isSuccess;
    }
    
    public boolean saveToBothDbs(QqHistoryRecord record) {
        // Both saves run before their results are combined, so the backup is written even when the
        // main save fails; the result is true only if both succeed.
        boolean savedInMain = saveRecord(record,0);
        boolean savedInBackup = saveRecord(record,1);
        return (savedInMain && savedInBackup);
    }
    
    public boolean markDeletedInMainDb(QqHistoryRecord record) {
        return markDeleted(record, 0);
    }
    
    public boolean markDeletedInSecondDb(QqHistoryRecord record) {
        return markDeleted(record, 1);
    }
    
    public ArrayList<QqHistoryRecord> findByGameIdAnyDb(int gameId) {
        // An empty backup result, including one caused by a logged query error, falls through to
        // the main database.
        ArrayList<QqHistoryRecord> backupList = queryByGameId(gameId, 1);
        // 备份数据库里没有查找到数据时，再从主数据库查找一遍
        return backupList.size() > 0 ? backupList : queryByGameId(gameId,0);
    }
    
    public boolean updateInMainDb(QqHistoryRecord record) {
        return updateRecord(record, 0);
    }
    
    public boolean updateInSecondDb(QqHistoryRecord record) {
        return updateRecord(record, 1);
    }
    
    /**
     * Both update rows. && short-circuits, so the backup is not updated when no main row
     * matched.
     */
    public boolean updateInBothDbs(QqHistoryRecord record){
        return (updateInMainDb(record) && updateInSecondDb(record));
    }
    
    public boolean insertRecord(QqHistoryRecord record,int dbIndex){
        // Unset fields are omitted through toContentValues, and unlike updateRecord and saveRecord
        // there is no check for a zero ucid or gameid.
        return insertIntoDb(toContentValues(record), TABLE,dbIndex);
    }
    
    /**
     * Column names shared by the SELECT mapping, toContentValues and the COUNT query; the private
     * constructor prevents instantiation.
     */
    public static final class QqHistoryColumns implements BaseColumns {
        private QqHistoryColumns() {}
        public static final String UCID             = "ucid";           // UCID
        public static final String OPENID           = "openid";         // openid
        public static final String TICKET           = "ticket";         // ticket
        public static final String ACCESS_TOKEN     = "access_token";   // access token
        public static final String QQ_NICKNAME      = "qq_nickname";    // QQ昵称
        public static final String NICKNAME         = "nickname";       // 昵称
        public static final String LOGIN_NAME       = "login_name";     // 登录名
        public static final String LAST_LOGIN_TIME  = "last_login_time";// 最后登录时间
        public static final String GAME_ID          = "gameid";         // 游戏id
        public static final String STATUS           = "status";         // 数据状态，为D表示被删除了
        public static final String EX               = "ex";             // 扩展字段
    }

}
