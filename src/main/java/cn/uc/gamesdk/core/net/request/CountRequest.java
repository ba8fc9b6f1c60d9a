package cn.uc.gamesdk.core.net.request;

/** Asks a menu channel for its notification count: the session is all it sends. */
public class CountRequest extends BaseRequest {
}
