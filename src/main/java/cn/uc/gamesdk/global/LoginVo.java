/*
 * Holds the signed-in account name, set once in the constructor.
 */
package cn.uc.gamesdk.global;

/** The signed-in user. */
public class LoginVo {
    private String account;

    public LoginVo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
