/*
 * Plain carrier that SyncBase.doSyncJob builds and hands to applyDiff; data is the record from the
 * side named by dbIndex.
 */
package cn.uc.gamesdk.core.dao;

/** One difference between the databases: "insert" or "update", the index of the db that holds data. */
public class DiffItem {
    public String action;
    public int dbIndex;
    public Object data;

    public DiffItem(String action, int dbIndex, Object data) {
        this.action = action;
        this.dbIndex = dbIndex;
        this.data = data;
    }
}
