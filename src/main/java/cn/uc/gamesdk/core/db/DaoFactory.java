/*
 * Creates each DAO lazily on first request and returns the same instance afterwards. The methods
 * are synchronized on the class, so concurrent first calls still create only one.
 */
package cn.uc.gamesdk.core.db;

import cn.uc.gamesdk.core.dao.GameDao;
import cn.uc.gamesdk.core.dao.QqHistoryDao;
import cn.uc.gamesdk.core.dao.UcidGameidDao;

/** One shared instance of each DAO. */
public class DaoFactory {
    private static QqHistoryDao qqHistoryDao;
    private static UcidGameidDao ucidGameidDao;
    private static GameDao gameDao;

    /**
     * Returns the QqHistoryDao, under the name getQqLoginDao.
     */
    public static synchronized QqHistoryDao getQqLoginDao() {
        if (qqHistoryDao == null) {
            qqHistoryDao = new QqHistoryDao();
        }
        return qqHistoryDao;
    }

    public static synchronized UcidGameidDao getUcidGameidDao() {
        if (ucidGameidDao == null) {
            ucidGameidDao = new UcidGameidDao();
        }
        return ucidGameidDao;
    }

    public static synchronized GameDao getGameDao() {
        if (gameDao == null) {
            gameDao = new GameDao();
        }
        return gameDao;
    }
}
