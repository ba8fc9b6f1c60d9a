/*
 * A template for syncing. doSyncJob calls loadData, which must fill mainList and backupList, then
 * compares the two lists with isSameItem and compare. It hands the resulting DiffItems to
 * applyDiff, which does the writing.
 */
package cn.uc.gamesdk.core.dao;

import java.util.ArrayList;

/**
 * Syncs one kind of record between the main (0) and the backup (1) database: what one side lacks
 * is inserted there, and of two versions of the same item the newer overwrites the older.
 */
public abstract class SyncBase {
    protected ArrayList mainList;
    /** null when there is no backup database; then nothing is synced. */
    protected ArrayList backupList;

    protected abstract void loadData();

    protected abstract boolean isSameItem(Object obj1, Object obj2);

    protected abstract int compare(Object obj1, Object obj2);

    protected abstract void applyDiff(ArrayList diffList);

    public void doSyncJob() {
        loadData();
        ArrayList<DiffItem> diffList = new ArrayList<DiffItem>();
        if (backupList != null) {
            // Example: main {A t5, C t2}, backup {A t3, B t1}, with compare(A main, A backup) > 0,
            // gives update A from 0, insert C from 0, and (second loop) insert B from 1.
            for (Object mainItem : mainList) {
                Object backupItem = find(backupList, mainItem);
                if (backupItem == null) {
                    diffList.add(new DiffItem("insert", 0, mainItem));
                } else if (compare(mainItem, backupItem) > 0) {
                    diffList.add(new DiffItem("update", 0, mainItem));
                } else if (compare(mainItem, backupItem) < 0) {
                    diffList.add(new DiffItem("update", 1, backupItem));
                }
            }
            for (Object backupItem : backupList) {
                if (find(mainList, backupItem) == null) {
                    diffList.add(new DiffItem("insert", 1, backupItem));
                }
            }
        }
        applyDiff(diffList);
    }

    /**
     * A linear search that returns the first match, so 100 items on each side cost up to 100 × 100
     * isSameItem calls per loop.
     */
    private Object find(ArrayList list, Object item) {
        for (Object candidate : list) {
            if (isSameItem(item, candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
