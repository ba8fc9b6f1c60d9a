/*
 * Carries three optional strings that the game attaches to a payment. The getters and setters make
 * no checks, so any that are left unset stay null.
 */
package cn.uc.gamesdk.global;

/** Optional details that the game adds to a payment; the server receives them with the order. */
public class PaymentInfo {
    /**
     * Free-form text chosen by the game, kept exactly as given.
     */
    private String customInfo;
    private String serverId;
    private String roleId;

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
