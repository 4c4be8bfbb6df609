// Stands in for the JPush push service (cn.jpush.android.api.JPushInterface, not on Maven Central): it records what the app asked.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Nothing is sent; the calls are recorded in these fields for tests to read.
 */
public class JPushInterface {

    public static boolean inited;
    public static boolean debugMode;
    public static boolean stopped;
    public static Set<String> lastTags;
    public static String lastAlias;

    public static void init(Context context) {
        inited = true;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /**
     * Nothing is stopped, unlike JPush; only the flag that isPushStopped reads is set.
     */
    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        lastTags = tags;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        lastAlias = alias;
    }
}
