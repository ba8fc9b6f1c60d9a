/*
 * Callback type the game implements; CoreDispatcher holds the registered one.
 */
package cn.uc.gamesdk.core;

import android.os.Bundle;

/** The game's listener for what the SDK hands it: code 0 a UI business to start, 1 a paid order. */
public interface SdkCallbackListener {
    void callback(int code, Bundle data);
}
