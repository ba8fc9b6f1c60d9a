/*
 * Holds the four fields of a paid order that OrderReporter copies into its report body. The
 * getters and setters make no checks, so unset fields stay 0 or null and are sent as such.
 */
package cn.uc.gamesdk.core.record;

/** A paid order, as reported to the server. */
public class PaymentRecord {
    /**
     * A float, widened to double when reported.
     */
    private float amount;
    private int payType;
    private String payTypeName;
    private String orderId;

    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public int getPayType() { return payType; }
    public void setPayType(int payType) { this.payType = payType; }
    public String getPayTypeName() { return payTypeName; }
    public void setPayTypeName(String payTypeName) { this.payTypeName = payTypeName; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
}
