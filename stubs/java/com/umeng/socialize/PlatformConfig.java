// Stands in for the Umeng share platform keys (com.umeng.socialize.PlatformConfig, not on Maven Central): it records the app ids.
package com.umeng.socialize;

public class PlatformConfig {

    public static String qqZoneId;
    public static String sinaWeiboKey;
    public static String weixinId;

    public static void setQQZone(String appId, String appKey) {
        qqZoneId = appId;
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        sinaWeiboKey = appKey;
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }
}
