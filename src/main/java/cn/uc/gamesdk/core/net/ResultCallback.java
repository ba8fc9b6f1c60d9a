/*
 * Receives ServerClient.postAsync's result, failed results included.
 */
package cn.uc.gamesdk.core.net;

/** Receives the result of an asynchronous server call, on the thread that made the call. */
public interface ResultCallback {
    void onResult(ApiResult result);
}
