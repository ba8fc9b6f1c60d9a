/*
 * Value object for every server call and SDK job result. ServerClient builds it from a reply with
 * fromReply or from a failure with error, and callers branch on isSuccess and read getData.
 */
package cn.uc.gamesdk.core.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a server call or of a job: a code, a message and the data of the reply. Code 1 is
 * success. An alert is no success either: its message tells the player what is still to come.
 */
public class ApiResult {
    public static final int SUCCESS = 1;
    /** The code of a request that failed or whose reply could not be read. */
    public static final int ERROR = -2;

    private final int code;
    private final String message;
    private final Object data;
    /**
     * Set only through alert(); toString prefixes such results with "alert ".
     */
    private final boolean alert;

    private ApiResult(int code, String message, Object data, boolean alert) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.alert = alert;
    }

    public static ApiResult failure(int code, String message) {
        return new ApiResult(code, message, null, false);
    }

    public static ApiResult alert(int code, String message) {
        return new ApiResult(code, message, null, true);
    }

    public static ApiResult error(String message) {
        // e.g. error("HTTP 500") prints as "-2 HTTP 500".
        return failure(ERROR, message);
    }

    /** Reads a reply of the form {"code": 1, "message": "...", "data": {...}}; a missing code throws. */
    static ApiResult fromReply(String reply) throws JSONException {
        JSONObject jo = new JSONObject(reply);
        // message defaults to an empty string and data to null; data may be any JSON value, so
        // callers check instanceof JSONObject.
        return new ApiResult(jo.getInt("code"), jo.optString("message", ""), jo.opt("data"), false);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    @Override
    public String toString() {
        // e.g. code 1, message ok and data {"a":1} give "1 ok {"a":1}".
        return (alert ? "alert " : "") + code + " " + message + (data == null ? "" : " " + data);
    }
}
