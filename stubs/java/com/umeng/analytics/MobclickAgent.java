// Stands in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent, not on Maven Central): it records what the app reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType { E_UM_NORMAL }

    public static EScenarioType scenarioType;
    public static String signedInId;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void onProfileSignIn(String id) {
        signedInId = id;
    }
}
