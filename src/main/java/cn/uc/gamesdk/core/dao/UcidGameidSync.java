/*
 * Reconciles ucid_game rows between the main and backup databases through SyncBase. It loads every
 * row from each and treats rows with the same account and game id as one item. It orders rows by
 * last login time and writes each diff into the database other than the one its dbIndex names. The
 * match key equals the WHERE key of UcidGameidDao.updateRecord, so an update lands on the row that
 * was matched.
 */
package cn.uc.gamesdk.core.dao;

import cn.uc.gamesdk.core.db.DaoFactory;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.UcidGameRecord;

import java.util.ArrayList;

public class UcidGameidSync extends SyncBase {
    private static final String TAG = "Sync2xUcidGameid";

    private UcidGameidDao dao = DaoFactory.getUcidGameidDao();
    
    @Override
    protected void loadData() {
        mainList = dao.getHistories(0);
        if(dao.hasBackupDb()){
            backupList = dao.getHistories(1);
        }else{
            // Without a backup database the list is null, not empty.
            backupList = null;
        }
    }

    @Override
    protected boolean isSameItem(Object obj1,Object obj2){
        return isSameKey((UcidGameRecord)obj1,(UcidGameRecord)obj2);
    }
    
    @Override
    protected int compare(Object obj1,Object obj2){
        return compareLastLogin((UcidGameRecord)obj1,(UcidGameRecord)obj2);
    }

    @Override
    protected void applyDiff(ArrayList diffList) {
        Logger.log(TAG,"doSyncJob","differ set size:" + diffList.size());
        for (int i = 0;i < diffList.size();i++){
            DiffItem diff = (DiffItem)diffList.get(i);
            // Items tagged 0 go to database 1 and items tagged 1 go to database 0; other actions
            // or indexes do nothing.
            if (diff.action.equals("insert")){
                if (diff.dbIndex == 0){
                    dao.insertRecord((UcidGameRecord)diff.data,1);
                }else if(diff.dbIndex == 1) {
                    dao.insertRecord((UcidGameRecord)diff.data,0);
                }
            }else if (diff.action.equals("update")){
                if (diff.dbIndex == 0){
                    dao.updateRecord((UcidGameRecord)diff.data,1);
                }else if(diff.dbIndex == 1) {
                    dao.updateRecord((UcidGameRecord)diff.data,0);
                }
            }
        }
    }

    protected boolean isSameKey(UcidGameRecord obj1,UcidGameRecord obj2) {
        // The first record's account must be non-null, since equals is called on it.
        return obj1.getAccount().equals(obj2.getAccount()) && obj1.getGameId() == obj2.getGameId();
    }

    protected int compareLastLogin(UcidGameRecord obj1,UcidGameRecord obj2) {
        // Explicit branches keep the long times from overflowing an int the way a subtracted
        // difference could; e.g. 2000 against 1500 gives 1.
        return obj1.getLastLoginTime() > obj2.getLastLoginTime() ? 1
            : (obj1.getLastLoginTime() < obj2.getLastLoginTime() ? -1 : 0);
    }
}
