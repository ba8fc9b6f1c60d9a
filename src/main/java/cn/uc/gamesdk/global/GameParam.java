/*
 * Holds the game's id, set once in the constructor and never changed.
 */
package cn.uc.gamesdk.global;

/** The game that links the SDK in. */
public class GameParam {
    private int gameId;

    public GameParam(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }
}
