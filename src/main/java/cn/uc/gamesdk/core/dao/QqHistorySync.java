/*
 * Plugs qq_history rows into SyncBase so the main and backup databases can be reconciled. It loads
 * every non-deleted row from each, matches rows by openid and orders them by ucid. Each diff is
 * written into the database other than the one its dbIndex names. Writes go through QqHistoryDao,
 * whose update locates rows by ucid and gameid rather than by the openid used for matching.
 */
package cn.uc.gamesdk.core.dao;

import cn.uc.gamesdk.core.db.DaoFactory;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.QqHistoryRecord;

import java.util.ArrayList;

/**
 * QQ登录数据同步规则（按openid判断是否为同一条记录）
 */

public class QqHistorySync extends SyncBase {
    private QqHistoryDao dao = DaoFactory.getQqLoginDao();
    
    @Override
    protected void loadData(){
        // gameId 0 means all games, and queryByGameId already leaves out rows whose status is D.
        this.mainList = dao.queryByGameId(0, 0);
        if(dao.hasBackupDb()){
            this.backupList = dao.queryByGameId(0, 1);
        }else{
            // null, not an empty list, marks a missing backup database.
            this.backupList = null;
        }
    }
    
    @Override
    protected boolean isSameItem(Object obj1,Object obj2){
        return isSameOpenid((QqHistoryRecord)obj1,(QqHistoryRecord)obj2);
    }
    
    @Override
    protected int compare(Object obj1,Object obj2){
        return compareUcid((QqHistoryRecord)obj1,(QqHistoryRecord)obj2);
    }
    
    @Override
    protected void applyDiff(ArrayList diffList){
        Logger.log("SyncBase<T>","doSyncJob","differ set size:" + diffList.size());
        for (int i = 0;i < diffList.size();i++)
        {
            DiffItem diff = (DiffItem)diffList.get(i);
            
            // Other actions, and dbIndex values other than 0 and 1, are skipped.
            if (diff.action.equals("insert"))
            {
                if (diff.dbIndex == 0)
                {
                    dao.insertRecord((QqHistoryRecord)diff.data,1);
                }
                else if (diff.dbIndex == 1)
                {
                    dao.insertRecord((QqHistoryRecord)diff.data,0);
                }
            }
            else if (diff.action.equals("update"))
            {
                if (diff.dbIndex == 0)
                {
                    dao.updateRecord((QqHistoryRecord)diff.data,1);
                }
                else if (diff.dbIndex == 1)
                {
                    dao.updateRecord((QqHistoryRecord)diff.data,0);
                }
            }
        }
    }
    
    protected boolean isSameOpenid(QqHistoryRecord obj1,QqHistoryRecord obj2){
        return obj1.getOpenid().equals(obj2.getOpenid());
    }
    
    protected int compareUcid(QqHistoryRecord obj1,QqHistoryRecord obj2){
        // Explicit branches keep the long ucids from overflowing an int the way a subtracted
        // difference could; e.g. 10 against 3 gives 1.
        return obj1.getUcid() > obj2.getUcid() ? 1
            : (obj1.getUcid() < obj2.getUcid() ? -1 : 0);
    }
    
}
