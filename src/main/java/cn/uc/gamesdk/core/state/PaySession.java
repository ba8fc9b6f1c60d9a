/*
 * Holds one process-wide start time, volatile so that a write from a pay thread is seen by other
 * threads without locking.
 */
package cn.uc.gamesdk.core.state;

/** When the running phone-bill payment started, in ms; -1 while no payment runs. */
public class PaySession {
    private static volatile long payStartTime = -1;

    public static long getPayStartTime() {
        return payStartTime;
    }

    public static void setPayStartTime(long time) {
        payStartTime = time;
    }
}
