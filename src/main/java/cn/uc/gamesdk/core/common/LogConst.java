/*
 * Holds the default flag passed to Logger error reports.
 */
package cn.uc.gamesdk.core.common;

public class LogConst {
    /** The flag of reports that name no version of their own. */
    public static final String DEFAULT_FLAG = "core_3.3.9";
}
