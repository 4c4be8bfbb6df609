// Stands in for the Umeng analytics channel lookup (com.umeng.analytics.AnalyticsConfig, not on Maven Central).
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    /** The channel from the app's Umeng metadata; there is none here. */
    public static String getChannel(Context context) {
        return null;
    }
}
