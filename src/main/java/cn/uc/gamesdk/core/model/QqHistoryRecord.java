/*
 * Plain bean mirroring the qq_history columns one field per column, with accessToken, qqNickname,
 * loginName, gameId and lastLoginTime standing for access_token, qq_nickname, login_name, gameid
 * and last_login_time.
 */
package cn.uc.gamesdk.core.model;

/** A row of qq_history: one QQ login of a user in a game. */
public class QqHistoryRecord {
    /**
     * long, to hold the INTEGER ucid column without narrowing.
     */
    private long ucid;
    private String openid;
    private String ticket;
    private String accessToken;
    private String qqNickname;
    private String nickname;
    private String loginName;
    private int gameId;
    /**
     * long, matching the INTEGER last_login_time column, which SQLite stores in up to 64 bits.
     */
    private long lastLoginTime;
    /**
     * null in a new bean; the column itself is NOT NULL and defaults to 'A' when an insert leaves
     * it out.
     */
    private String status;
    private String ex;

    public long getUcid() { return ucid; }
    public void setUcid(long ucid) { this.ucid = ucid; }
    public String getOpenid() { return openid; }
    public void setOpenid(String openid) { this.openid = openid; }
    public String getTicket() { return ticket; }
    public void setTicket(String ticket) { this.ticket = ticket; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getQqNickname() { return qqNickname; }
    public void setQqNickname(String qqNickname) { this.qqNickname = qqNickname; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public int getGameId() { return gameId; }
    public void setGameId(int gameId) { this.gameId = gameId; }
    public long getLastLoginTime() { return lastLoginTime; }
    public void setLastLoginTime(long lastLoginTime) { this.lastLoginTime = lastLoginTime; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getEx() { return ex; }
    public void setEx(String ex) { this.ex = ex; }
}
