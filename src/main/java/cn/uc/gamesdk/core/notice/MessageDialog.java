/*
 * Hands the dialog's construction to the main looper through a new Handler, because Android views
 * must be built and shown on the UI thread; show returns before the dialog exists.
 */
package cn.uc.gamesdk.core.notice;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.global.GlobalVars;

/** Tells the player something in a dialog over the game's context. Callable from any thread. */
public class MessageDialog {

    public static void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The null click listener leaves OK only to dismiss the dialog.
                new AlertDialog.Builder(GlobalVars.context).setMessage(text)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
