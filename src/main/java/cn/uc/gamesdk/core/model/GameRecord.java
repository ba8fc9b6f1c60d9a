/*
 * Immutable pair of an id and a long time that GameDao reads from and writes to game_record.
 */
package cn.uc.gamesdk.core.model;

/** A row of GameDao's table: a game's record, by id, with the time it was last written. */
public class GameRecord {
    private String id;
    private long time;

    public GameRecord(String id, long time) {
        this.id = id;
        this.time = time;
    }

    public String getId() { return id; }
    public long getTime() { return time; }
}
