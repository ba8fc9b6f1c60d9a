/*
 * Holds, in one eagerly created instance, the listener the SDK calls back; PayResultCtrl reads it
 * for every paid order, so it must be set before an order arrives.
 */
package cn.uc.gamesdk.core;

/** Keeps the listener through which the SDK reaches the game. */
public class CoreDispatcher {
    private static final CoreDispatcher INSTANCE = new CoreDispatcher();

    /**
     * volatile, so a listener set on one thread is seen by the others.
     */
    private volatile SdkCallbackListener sdkCallbackListener;

    public static CoreDispatcher getInstance() {
        return INSTANCE;
    }

    public SdkCallbackListener getSdkCallbackListener() {
        return sdkCallbackListener;
    }

    public void setSdkCallbackListener(SdkCallbackListener listener) {
        this.sdkCallbackListener = listener;
    }
}
