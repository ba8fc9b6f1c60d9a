/*
 * Tests the three history DAOs from DaoFactory and their sync jobs on Robolectric's SQLite. Each
 * DAO method takes a db index: 0 is the main database and 1 the backup file, as the lookups below
 * bear out. The helpers render a table as a sorted string so that a whole table is compared at
 * once. Each sync job runs once and must leave both sides equal.
 */
package cn.uc.gamesdk.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.core.db.DaoFactory;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.model.QqHistoryRecord;
import cn.uc.gamesdk.core.model.UcidGameRecord;
import cn.uc.gamesdk.global.GameParam;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The histories and their syncs on real SQLite: the main database and the backup file. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final QqHistoryDao qq = DaoFactory.getQqLoginDao();
    private final UcidGameidDao ucid = DaoFactory.getUcidGameidDao();
    private final GameDao games = DaoFactory.getGameDao();

    @Before
    public void setUp() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.curLoginVo = new LoginVo("alice");
        // Game 9 is the current game; saveCurrentAccount refuses with game id 0 or without a
        // GameParam, as a test below shows.
        GlobalVars.gameParam = new GameParam(9);
        GlobalVars.gameName = "Tanks";
    }

    private static QqHistoryRecord qqRecord(long ucid, String openid, long time) {
        QqHistoryRecord r = new QqHistoryRecord();
        r.setUcid(ucid);
        r.setOpenid(openid);
        // Every record built here has game 7, the id the lookups query.
        r.setGameId(7);
        r.setLastLoginTime(time);
        return r;
    }

    private static UcidGameRecord ucidRecord(String account, int gameId, long time) {
        UcidGameRecord r = new UcidGameRecord();
        r.setAccount(account);
        r.setGameId(gameId);
        r.setGameName("Tanks");
        r.setLastLoginTime(time);
        return r;
    }

    /** id=time of each game record in a db, in id order. */
    private String games(int dbIndex) {
        // TreeMap sorts by id, so the string ignores row order; a duplicate id would keep only the
        // last row's time.
        TreeMap<String, Long> m = new TreeMap<String, Long>();
        for (GameRecord r : games.getRecords(dbIndex)) {
            m.put(r.getId(), r.getTime());
        }
        return m.toString();
    }

    private String ucids(int dbIndex) {
        TreeMap<String, Long> m = new TreeMap<String, Long>();
        for (UcidGameRecord r : ucid.getHistories(dbIndex)) {
            // Keyed as account/gameId, such as bob/9=6.
            m.put(r.getAccount() + "/" + r.getGameId(), r.getLastLoginTime());
        }
        return m.toString();
    }

    private List<String> openids(int dbIndex) {
        List<String> ids = new ArrayList<String>();
        // Queried with game id 0, yet the sync test gets its game-7 records back, the later login,
        // 200, ahead of 100.
        for (QqHistoryRecord r : qq.queryByGameId(0, dbIndex)) {
            ids.add(r.getOpenid());
        }
        return ids;
    }

    @Test
    public void qqHistorySavesFindsBackupFirstAndSoftDeletes() {
        // Writes o1 to main and backup at once.
        assertTrue(qq.saveToBothDbs(qqRecord(1, "o1", 100)));
        assertTrue(qq.saveRecord(qqRecord(2, "o2", 200), 0));
        // A record with ucid 0 is refused.
        assertFalse(qq.saveRecord(qqRecord(0, "o0", 300), 0));

        // the backup is searched first, though main holds a newer login
        assertEquals(1, qq.findByGameId(7).getUcid());
        // While the backup has a match, only its rows come back; once its single row is
        // soft-deleted below, main's two come back instead.
        assertEquals(1, qq.findByGameIdAnyDb(7).size());
        assertEquals(1, qq.findByUcidAndGameId(1, 7).getUcid());
        // Gives null for ucid 2, which only main holds.
        assertNull(qq.findByUcidAndGameId(2, 7));
        assertEquals(2, qq.queryByGameId(7, 0).size());

        // Soft-deletes o1 in the backup; existsLoginRecord(1, 7, 1) below still finds the row.
        assertTrue(qq.markDeletedInSecondDb(qqRecord(1, "o1", 100)));
        // With the backup's row deleted, the lookup falls back to main and returns ucid 2.
        assertEquals(2, qq.findByGameId(7).getUcid());
        assertTrue(qq.findByGameIdAnyDb(7).size() == 2);
        assertTrue(qq.existsLoginRecord(1, 7, 1));
        // a save of a soft-deleted row updates it rather than adding one
        QqHistoryRecord update = qqRecord(1, "o1", 150);
        update.setStatus("A");
        assertTrue(qq.saveRecord(update, 1));
        // The update restored the backup row with time 150, and findByGameId returns it again,
        // while the backup still holds a single row for game 7.
        assertEquals(150, qq.findByGameId(7).getLastLoginTime());
        assertEquals(1, qq.queryByGameId(7, 1).size());
    }

    @Test
    public void ucidGameidSavesCurrentAccountReadsInsertsUpdatesAndClears() {
        assertTrue(ucid.saveCurrentAccount("alice"));
        // A second save of alice updates her row, so one row remains.
        assertTrue(ucid.saveCurrentAccount("alice"));
        assertEquals(1, ucid.getHistories(0).size());

        assertTrue(ucid.insertRecord(ucidRecord("bob", 9, 5), 0));
        // updateRecord returns the number of rows changed: 1 for bob/9 and 0 for carol, who has no
        // row.
        assertEquals(1, ucid.updateRecord(ucidRecord("bob", 9, 6), 0));
        assertEquals(0, ucid.updateRecord(ucidRecord("carol", 9, 6), 0));
        assertTrue(ucids(0).contains("bob/9=6"));
        assertEquals(2, ucid.getHistories(0).size());

        // Afterwards main's histories are empty.
        ucid.clearTable();
        assertEquals(0, ucid.getHistories(0).size());
    }

    @Test
    public void saveCurrentAccountSavesNothingWithoutAccountOrGame() {
        // An empty account, a game id of 0 and a missing GameParam are each refused, and nothing
        // is written.
        assertFalse(ucid.saveCurrentAccount(""));
        GlobalVars.gameParam = new GameParam(0);
        assertFalse(ucid.saveCurrentAccount("alice"));
        GlobalVars.gameParam = null;
        assertFalse(ucid.saveCurrentAccount("alice"));
        assertEquals(0, ucid.getHistories(0).size());
    }

    @Test
    public void gameSyncCopiesMissingRowsAndNewerVersionsBothWays() {
        // Main gets a=9 and b=1; the backup gets a=3, b=5 and c=1.
        games.insertRecord(new GameRecord("a", 9), 0);
        games.insertRecord(new GameRecord("b", 1), 0);
        games.insertRecord(new GameRecord("a", 3), 1);
        games.insertRecord(new GameRecord("b", 5), 1);
        games.insertRecord(new GameRecord("c", 1), 1);

        // Each side ends with every id at its larger time: a=9 from main, b=5 and c=1 from the
        // backup.
        new GameSync().doSyncJob();

        assertEquals("{a=9, b=5, c=1}", games(0));
        assertEquals("{a=9, b=5, c=1}", games(1));
    }

    @Test
    public void qqHistorySyncCopiesRowsEachSideLacks() {
        qq.saveRecord(qqRecord(1, "o1", 100), 0);
        qq.saveRecord(qqRecord(2, "o2", 200), 1);

        // Each side receives the row it lacked: o1 goes to the backup and o2 to main.
        new QqHistorySync().doSyncJob();

        assertEquals("[o2, o1]", openids(0).toString());
        assertEquals("[o2, o1]", openids(1).toString());
    }

    @Test
    public void ucidGameidSyncCopiesMissingRowsAndNewerVersions() {
        ucid.insertRecord(ucidRecord("alice", 9, 100), 0);
        // alice/9 is 100 in main and 200 in the backup, so the larger, 200, wins; alice/10 exists
        // only in the backup and is copied to main.
        ucid.insertRecord(ucidRecord("alice", 9, 200), 1);
        ucid.insertRecord(ucidRecord("alice", 10, 50), 1);

        new UcidGameidSync().doSyncJob();

        assertEquals("{alice/10=50, alice/9=200}", ucids(0));
        assertEquals(ucids(1), ucids(0));
    }

    @Test
    public void syncWithoutBackupDatabaseWritesNothing() {
        games.insertRecord(new GameRecord("a", 9), 0);
        // Only main was written, so no backup database exists yet.
        assertFalse(games.hasBackupDb());

        // The sync neither creates a backup nor changes main.
        new GameSync().doSyncJob();

        assertFalse(games.hasBackupDb());
        assertEquals("{a=9}", games(0));
    }
}
