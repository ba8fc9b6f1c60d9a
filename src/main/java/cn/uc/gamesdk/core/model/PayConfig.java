/*
 * A mutable holder shared by PayFlow and PayRequest. PayFlow fills it from the server or from
 * SharedPreferences and saves it back, and PayRequest reads its device info and timeouts.
 */
package cn.uc.gamesdk.core.model;

/**
 * The phone-bill payment's settings: where to get authorisation, the credential (KUL) it gives, the
 * device it was given for, and the timeouts and login delay, all in seconds.
 */
public class PayConfig {
    private String authUrl;
    private String authParams;
    private String authKey;
    /**
     * Comes from the queryKul reply or from preferences; 0 when absent.
     */
    private int loginDelay;
    private String deviceInfo;
    /**
     * A timeout of 0, the default, makes PayRequest use 30 s; ServerClient multiplies by 1000 to
     * get milliseconds.
     */
    private int connectTimeout;
    private int readTimeout;
    /**
     * null until loaded, queried or set; PayFlow sends it with every call when present.
     */
    private String kul;

    public String getAuthUrl() { return authUrl; }
    public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
    public String getAuthParams() { return authParams; }
    public void setAuthParams(String authParams) { this.authParams = authParams; }
    public String getAuthKey() { return authKey; }
    public void setAuthKey(String authKey) { this.authKey = authKey; }
    public int getLoginDelay() { return loginDelay; }
    public void setLoginDelay(int loginDelay) { this.loginDelay = loginDelay; }
    public String getDeviceInfo() { return deviceInfo; }
    public void setDeviceInfo(String deviceInfo) { this.deviceInfo = deviceInfo; }
    public int getConnectTimeout() { return connectTimeout; }
    public void setConnectTimeout(int connectTimeout) { this.connectTimeout = connectTimeout; }
    public int getReadTimeout() { return readTimeout; }
    public void setReadTimeout(int readTimeout) { this.readTimeout = readTimeout; }
    public String getKul() { return kul; }
    public void setKul(String kul) { this.kul = kul; }
}
