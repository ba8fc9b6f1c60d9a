/*
 * Supplies the game-record hooks that SyncBase calls to reconcile two databases. It loads record
 * lists from database index 0 and, when a backup database exists, from index 1. It treats records
 * with equal ids as the same item and orders them by time. applyDiff writes each diff's record
 * into the database other than the one its dbIndex names: an item tagged 0 is inserted or updated
 * in database 1, and one tagged 1 in database 0.
 */
package cn.uc.gamesdk.core.dao;

import cn.uc.gamesdk.core.db.DaoFactory;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.GameRecord;

import java.util.ArrayList;

public class GameSync extends SyncBase {
    private GameDao dao = DaoFactory.getGameDao();

    @Override
    protected void loadData(){
        mainList = dao.getRecords(0);
        if(dao.hasBackupDb()){
            backupList = dao.getRecords(1);
        }else{
            // A null list, not an empty one, marks that no backup database is present.
            backupList = null;
        }
    }
    
    @Override
    protected boolean isSameItem(Object obj1,Object obj2){
        return isSameId((GameRecord)obj1,(GameRecord)obj2);
    }
    
    @Override
    protected int compare(Object obj1,Object obj2){
        return compareTime((GameRecord)obj1,(GameRecord)obj2);
    }

    @Override
    protected void applyDiff(ArrayList diffList){
        Logger.log("SyncBase<T>","doSyncJob","differ set size:" + diffList.size());
        for (int i = 0;i < diffList.size();i++)
        {
            DiffItem diff = (DiffItem)diffList.get(i);
            
            // Any action other than insert or update is skipped, as is any dbIndex other than 0 or
            // 1.
            if (diff.action.equals("insert"))
            {
                if (diff.dbIndex == 0)
                {
                    dao.insertRecord((GameRecord)diff.data,1);
                }
                else if (diff.dbIndex == 1)
                {
                    dao.insertRecord((GameRecord)diff.data,0);
                }
            }
            else if (diff.action.equals("update"))
            {
                if (diff.dbIndex == 0)
                {
                    dao.updateRecord((GameRecord)diff.data,1);
                }
                else if (diff.dbIndex == 1)
                {
                    dao.updateRecord((GameRecord)diff.data,0);
                }
            }
        }
    }

    protected boolean isSameId(GameRecord obj1,GameRecord obj2){
        return obj1.getId().equals(obj2.getId());
    }
    
    protected int compareTime(GameRecord obj1,GameRecord obj2){
        // Explicit branches instead of subtracting keep the long times from overflowing an int
        // result; e.g. times 5 and 3 give 1, and 3 and 5 give -1.
        return obj1.getTime() > obj2.getTime() ? 1
            : (obj1.getTime() < obj2.getTime() ? -1 : 0);
    }
}
