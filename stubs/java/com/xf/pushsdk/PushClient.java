// Stands in for a push client of the push library com.xf.pushsdk (Xiaomi/OPPO push, not on Maven Central).
package com.xf.pushsdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * A push channel of one maker's phones. register makes a token and hands it to the device
 * listener on the main thread, after the caller's code has run, as a push service answers later.
 */
public class PushClient {

    private final String manufacturer;
    private final String tokenPrefix;

    /** The last app id registered and the token made for it. */
    public String appId;
    public String token;

    PushClient(String manufacturer, String tokenPrefix) {
        this.manufacturer = manufacturer;
        this.tokenPrefix = tokenPrefix;
    }

    /** Whether the device is this maker's phone. */
    public boolean isSupported(Context context) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void register(Context context, String appId, String appKey) {
        this.appId = appId;
        String newToken = tokenPrefix + UUID.randomUUID();
        token = newToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PushHub.deviceListener != null) PushHub.deviceListener.onTokenRegID(newToken);
        });
    }
}
